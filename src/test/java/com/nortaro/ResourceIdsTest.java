/*
 * Checks that each generated R constant still has the exact number that the app's code writes as a
 * literal. Adding or removing a resource shifts the generated ids, so this test fails instead of a
 * literal quietly pointing at another resource. One table of pairs is walked, and each pair is
 * compared on its own.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The numeric resource ids the code hard-codes land on the resources that play their role. */
public class ResourceIdsTest {
    @Test
    public void resourceIdsKeepTheLiteralsOfTheCode() {
        // Each pair is {generated constant, literal}. Within each resource type the literals run
        // in ascending order, so a shifted id stands out beside its neighbours.
        int[][] pairs = {
                {R.attr.customFont, 0x7f04016e}, {R.attr.tapTargetColor, 0x7f040237},
                {R.attr.scheduleStripColor, 0x7f04027b}, {R.attr.dividerColor, 0x7f04028e},
                {R.attr.toolbarTitleColor, 0x7f0402a6}, {R.attr.typeface, 0x7f0402e6},
                {R.color.reminder_removed_tint, 0x7f06004a},
                {R.drawable.ic_reminder_add, 0x7f0801b7}, {R.drawable.ic_reminder_set, 0x7f0801b8},
                {R.drawable.ic_close, 0x7f0801c3}, {R.drawable.ic_pause_top_bar, 0x7f08028f},
                {R.drawable.ic_pause, 0x7f080290}, {R.drawable.ic_play, 0x7f080294},
                {R.drawable.ic_play_top_bar, 0x7f080295}, {R.drawable.ic_forward, 0x7f0802a0},
                {R.drawable.ic_rewind, 0x7f0802a1}, {R.drawable.ic_stat_logo, 0x7f0802a4},
                {R.drawable.ic_stop, 0x7f0802a5}, {R.drawable.line_divider, 0x7f0802b2},
                {R.drawable.media_session_art, 0x7f0802f2}, {R.drawable.on_demand_art, 0x7f0802f3},
                {R.layout.activity_settings, 0x7f0c0023}, {R.layout.dialog_station, 0x7f0c0024},
                {R.layout.course_list_item, 0x7f0c002d}, {R.layout.fragment_rewind, 0x7f0c0043},
                {R.layout.playback_notification_big, 0x7f0c0073},
                {R.layout.playback_notification_small, 0x7f0c0076},
                {R.layout.rewind_list_item, 0x7f0c0083}, {R.layout.activity_schedule_detail, 0x7f0c0084},
                {R.layout.schedule_header_item, 0x7f0c0085}, {R.layout.schedule_program_item, 0x7f0c0086},
                {R.mipmap.ic_launcher, 0x7f0e0000},
                {R.string.host_url, 0x7f100026}, {R.string.title_font, 0x7f100027},
                {R.string.user_agent, 0x7f10002a}, {R.string.short_link_api_url, 0x7f10008a},
                {R.string.short_link_api_key, 0x7f10008f}, {R.string.share_image_url, 0x7f100096},
                {R.string.playback_channel_id, 0x7f1000cf},
        };
        // Every pair is checked even after an earlier one fails. Only the first mismatch is
        // reported, because assertEquals throws.
        for (int[] pair : pairs) {
            // The failure message is the literal in hex, which names the broken pair. The literal
            // is the expected side and the generated constant the actual side.
            assertEquals(Integer.toHexString(pair[1]), pair[1], pair[0]);
        }
    }
}
