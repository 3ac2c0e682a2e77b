// Stands in for the station's backend (no server can be had here): the seed data the
// StationServer answers from. Every answer is computed relative to the time it is asked for,
// in the station's fixed +05:30 zone (the app appends " +0530" to the times it reads).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

final class Seed {
    static final ZoneOffset ZONE = ZoneOffset.ofHoursMinutes(5, 30);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int MAIN = 1, QURAN = 2;
    static final int SLOT_HOURS = 2;
    /** The day keys of week-info, in the order of the app's R.array.weekdays. */
    static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday",
            "nextmonday", "nexttuesday", "nextwednesday", "nextthursday", "nextfriday", "nextsaturday", "nextsunday"};

    static final class Program {
        final int station, code;
        final String name, nameEng, description, host, colour;
        final boolean downloadAllowed;

        Program(int station, int code, String name, String nameEng, String description, String host, String colour) {
            this.station = station;
            this.code = code;
            this.name = name;
            this.nameEng = nameEng;
            this.description = description;
            this.host = host;
            this.colour = colour;
            this.downloadAllowed = code % 2 == 1;
        }
    }

    /** One program per two-hour slot of the day, 00:00 to 24:00, for each station. */
    static final List<Program> PROGRAMS = new ArrayList<>();

    static {
        String[][] main = {
                {"Night Recitation", "Recitations for the late hours", "Qari Hamid"},
                {"Dawn Reminders", "Short reminders before the dawn prayer", "Yusuf Ali"},
                {"Morning Tafsir", "Verse by verse explanation", "Dr. Salim"},
                {"Family Matters", "Talks on home and family life", "Amina Rahman"},
                {"Health Talk", "Doctors answer listeners", "Dr. Farida"},
                {"Midday News Review", "The week's news explained", "News Desk"},
                {"Youth Hour", "Questions young listeners send in", "Imran K"},
                {"Kids Corner", "Stories and songs for children", "Sister Nadia"},
                {"Poetry and Songs", "Devotional poetry", "Rafiq M"},
                {"Evening Lecture", "A full lecture every evening", "Sheikh Abdullah"},
                {"Live Q&A", "Phone-in questions and answers", "Mufti Zakir"},
                {"Night Reflections", "Quiet thoughts to end the day", "Hafsa P"}};
        String[][] quran = {
                {"Tilawah I", "Complete recitation, part one", "Qari Saad"},
                {"Tajweed Class", "Rules of recitation step by step", "Ustadh Kareem"},
                {"Tilawah II", "Complete recitation, part two", "Qari Saad"},
                {"Tafsir Hour", "Explanation of the day's verses", "Dr. Salim"},
                {"Hifz Circle", "Memorisation with repetition", "Ustadh Bilal"},
                {"Tilawah III", "Complete recitation, part three", "Qari Idris"},
                {"Word by Word", "Meaning of every word", "Dr. Huda"},
                {"Stories of the Prophets", "Narrated from the Quran", "Ustadh Kareem"},
                {"Tilawah IV", "Complete recitation, part four", "Qari Idris"},
                {"Evening Tafsir", "Longer commentary", "Dr. Salim"},
                {"Listener Recitations", "Recitations sent by listeners", "Ustadh Bilal"},
                {"Night Tilawah", "Slow recitation for the night", "Qari Saad"}};
        String[] colours = {"#FFE0B2", "#C8E6C9", "#BBDEFB", "#F8BBD0", "#D1C4E9", "#FFF9C4"};
        for (int i = 0; i < main.length; i++) {
            PROGRAMS.add(new Program(MAIN, 101 + i, main[i][0], main[i][0].toUpperCase(), main[i][1], main[i][2], colours[i % colours.length]));
        }
        for (int i = 0; i < quran.length; i++) {
            PROGRAMS.add(new Program(QURAN, 201 + i, quran[i][0], quran[i][0].toUpperCase(), quran[i][1], quran[i][2], colours[(i + 3) % colours.length]));
        }
    }

    static final class Show {
        final Program program;
        final OffsetDateTime start, end;
        final long instanceId;

        Show(Program program, OffsetDateTime start) {
            this.program = program;
            this.start = start;
            this.end = start.plusHours(SLOT_HOURS);
            this.instanceId = program.station * 100_000_000L + start.toEpochSecond() / 60;
        }
    }

    static OffsetDateTime now() {
        return OffsetDateTime.now(ZONE);
    }

    static String stationKey(int station) {
        return station == QURAN ? "quran" : "main";
    }

    static List<Program> programs(int station) {
        List<Program> list = new ArrayList<>();
        for (Program p : PROGRAMS) if (p.station == station) list.add(p);
        return list;
    }

    /** The show whose start..end contains t. */
    static Show showAt(int station, OffsetDateTime t) {
        OffsetDateTime local = t.withOffsetSameInstant(ZONE);
        int slot = local.getHour() / SLOT_HOURS;
        OffsetDateTime start = local.truncatedTo(ChronoUnit.DAYS).plusHours((long) slot * SLOT_HOURS);
        return new Show(programs(station).get(slot), start);
    }

    /** The show with this instance id, or null when the id names no slot of the station. */
    static Show showById(int station, long instanceId) {
        if (instanceId / 100_000_000L != station) return null;
        long startSeconds = (instanceId % 100_000_000L) * 60;
        OffsetDateTime start = Instant.ofEpochSecond(startSeconds).atOffset(ZONE);
        Show show = showAt(station, start);
        return show.start.equals(start) ? show : null;
    }

    static JsonObject showJson(Show s, boolean withTimestamps) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.program.code);
        o.addProperty("name", s.program.name);
        o.addProperty("description", s.program.description);
        o.addProperty("instance_id", s.instanceId);
        o.addProperty("instance_description", s.program.description + " with " + s.program.host);
        o.addProperty("url", "");
        o.addProperty("image_path", "");
        o.addProperty("colour_code", s.program.colour);
        o.addProperty("download_allowed", s.program.downloadAllowed);
        o.addProperty("starts", TIME.format(s.start));
        o.addProperty("ends", TIME.format(s.end));
        if (withTimestamps) {
            o.addProperty("start_timestamp", TIME.format(s.start));
            o.addProperty("end_timestamp", TIME.format(s.end));
        }
        return o;
    }

    /** live-info: currentShow[0] is the show running now, current.metadata the track playing. */
    static JsonObject liveInfo(int station, OffsetDateTime now) {
        Show cur = showAt(station, now);
        JsonObject root = new JsonObject();
        long part = ChronoUnit.MINUTES.between(cur.start, now) / 20;
        JsonObject track = new JsonObject();
        track.addProperty("starts", TIME.format(cur.start.plusMinutes(part * 20)));
        track.addProperty("ends", TIME.format(cur.start.plusMinutes(part * 20 + 20)));
        track.addProperty("type", "track");
        JsonObject meta = new JsonObject();
        meta.addProperty("track_title", cur.program.name + " (part " + (part + 1) + ")");
        meta.addProperty("artist_name", cur.program.host);
        track.add("metadata", meta);
        track.addProperty("name", cur.program.host + " - " + meta.get("track_title").getAsString());
        root.add("current", track);
        JsonArray currentShow = new JsonArray();
        currentShow.add(showJson(cur, true));
        root.add("currentShow", currentShow);
        return root;
    }

    /** week-info: this week's monday..sunday, then nextmonday..nextsunday, every slot of each day. */
    static JsonObject weekInfo(int station, OffsetDateTime now) {
        OffsetDateTime local = now.withOffsetSameInstant(ZONE).truncatedTo(ChronoUnit.DAYS);
        OffsetDateTime monday = local.minusDays(local.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue());
        JsonObject root = new JsonObject();
        for (int d = 0; d < DAYS.length; d++) {
            JsonArray day = new JsonArray();
            OffsetDateTime dayStart = monday.plusDays(d);
            for (int h = 0; h < 24; h += SLOT_HOURS) {
                day.add(showJson(showAt(station, dayStart.plusHours(h)), true));
            }
            root.add(DAYS[d], day);
        }
        return root;
    }

    /** The date of the course recording the live page's Annoor and LiFE buttons play. */
    static final long COURSE_DATE = 1548694797L;

    /**
     * The rewind list: the course recording, then the shows that ended within the last day, oldest
     * first (the app reverses it).
     */
    static JsonArray rewindShows(int station, OffsetDateTime now, String baseUrl) {
        JsonArray list = new JsonArray();
        JsonObject course = new JsonObject();
        course.addProperty("url", baseUrl + "/rewind/" + stationKey(station) + "/" + COURSE_DATE + ".mp3");
        course.addProperty("showName", "Course recording");
        course.addProperty("showId", String.valueOf(COURSE_DATE));
        course.addProperty("date", COURSE_DATE);
        list.add(course);
        Show s = showAt(station, now.minusDays(1));
        for (; !s.end.isAfter(now); s = showAt(station, s.end)) {
            if (!s.start.isAfter(now.minusDays(1))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("url", baseUrl + "/rewind/" + stationKey(station) + "/" + s.instanceId + ".mp3");
            item.addProperty("showName", s.program.name);
            item.addProperty("showId", String.valueOf(s.instanceId));
            item.addProperty("date", s.start.toEpochSecond());
            item.add("matchedShow", showJson(s, true));
            list.add(item);
        }
        return list;
    }

    static JsonArray programNames() {
        JsonArray list = new JsonArray();
        for (Program p : PROGRAMS) {
            JsonObject o = new JsonObject();
            o.addProperty("stationId", p.station);
            o.addProperty("programCode", p.code);
            o.addProperty("programName", p.name);
            o.addProperty("nameEng", p.nameEng);
            list.add(o);
        }
        return list;
    }

    static JsonObject config() {
        JsonObject account = new JsonObject();
        account.addProperty("UPIID", "tunewave.radio@examplebank");
        account.addProperty("UPIName", "Tunewave Radio Trust");
        account.addProperty("bank", "Example Co-operative Bank");
        account.addProperty("address", "Main Road Branch, Example Town");
        account.addProperty("acNumber", "000123456789");
        account.addProperty("accountName", "Tunewave Radio Trust");
        account.addProperty("IFSC", "EXMP0000001");
        account.addProperty("UPIInstructions", "Pay with any UPI app and send the receipt to us.");
        account.addProperty("UPIDepositSlipSendTo", "919800012345"); // the WhatsApp number receipts go to
        JsonObject donate = new JsonObject();
        donate.add("accountDetails", account);
        JsonObject android = new JsonObject();
        android.add("donateFeature", donate);
        JsonObject apps = new JsonObject();
        apps.add("android", android);
        JsonObject root = new JsonObject();
        root.add("mobileApps", apps);
        return root;
    }

    /** The notifications a station starts with: paths are made absolute when they are answered. */
    static List<JsonObject> notifications(int station, long nowMillis) {
        List<JsonObject> list = new ArrayList<>();
        String name = station == QURAN ? "Quran Station" : "Main Station";
        list.add(notification(station * 1000 + 3, "Ramadan schedule", "The " + name + " Ramadan schedule starts on Monday.",
                "/images/notice-" + station + "-3.png", "/files/notice-" + station + "-3.mp3", false, nowMillis - 3_600_000L));
        list.add(notification(station * 1000 + 2, "Live Q&A tonight", "<b>Send your questions</b> before 9 PM.",
                null, null, true, nowMillis - 26 * 3_600_000L));
        list.add(notification(station * 1000 + 1, "Welcome", "Thank you for listening to the " + name + ".",
                null, null, false, nowMillis - 72 * 3_600_000L));
        return list;
    }

    static JsonObject notification(int id, String title, String body, String imagePath, String filePath, boolean html, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("notification_id", id);
        o.addProperty("title", title);
        o.addProperty("body", body);
        o.addProperty("image_url", imagePath);
        o.addProperty("file_url", filePath);
        o.addProperty("isHtml", html);
        o.addProperty("time", time / 1000L); // epoch seconds, as the app reads it (DateUtils.formatTimestamp)
        return o;
    }
}
