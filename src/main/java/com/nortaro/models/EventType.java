/*
 * Lists the kinds of BusEvent. The constants carry no data, so a receiver tells events apart only
 * by comparing type and then reads whichever BusEvent payload that kind fills.
 */
package com.nortaro.models;

public enum EventType {
    PlaybackState,
    PlaybackError,
    SwitchStream,
    PlayBackStopped,
    ShowSnackBar,
    RefreshSchedule,
    RefreshFbUpdate,
    SwitchPlaybackType,
    NetworkState,
    TogglePlayBack,
    Notification,
    ShowToast,
    CurrentProgramUpdate,
    SpeedTestUpdate,
    DeeplinkData,
    RefreshNotificationData,
    ShowSlidingPanel,
    TerminatingService,
    AudioPlaybackState,
    RefreshRewindList,
    SwitchStation,
    FeedbackFailAlert,
    onRewindUpdate,
    NotificationCount,
    ShowDialog,
    KillService,
    Alerter,
    onRewindRefresh
}
