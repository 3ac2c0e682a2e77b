#!/usr/bin/env bash
# Placeholder art: one solid shape per image, with a short word on the ones a button shows.
# Made with ImageMagick and the DejaVu fonts (Debian: imagemagick, fonts-dejavu-core); the build
# does not run it (the PNGs are committed). Sizes in dp; files go to res/drawable-xhdpi (2 px a dp).
set -euo pipefail
cd "$(dirname "$0")/../src/main/res"
DIR=/usr/share/fonts/truetype/dejavu
OUT=drawable-xhdpi
mkdir -p "$OUT"

# art NAME SHAPE WIDTH HEIGHT FILL [WORD [INK]]   SHAPE: circle, round (rounded) or square
art() {
  local name=$1 shape=$2 w=$(($3 * 2)) h=$(($4 * 2)) fill=$5 word=${6:-} ink=${7:-white}
  local draw tw=$((w * 84 / 100)) th=$((h * 50 / 100)) font=$DIR/DejaVuSans-Bold.ttf
  case $shape in
    circle) draw="circle $((w / 2)),$((h / 2)) $((w / 2)),1"; th=$((h * 36 / 100)) ;;
    round)  draw="roundrectangle 0,0 $((w - 1)),$((h - 1)) $((h / 5)),$((h / 5))" ;;
    square) draw="roundrectangle 0,0 $((w - 1)),$((h - 1)) $((h / 12)),$((h / 12))" ;;
  esac
  [ ${#word} -gt 4 ] && font=$DIR/DejaVuSansCondensed-Bold.ttf
  local args=(-size "${w}x${h}" xc:none -fill "$fill" -draw "$draw")
  [ -n "$word" ] && args+=(\( -size "${tw}x${th}" -background none -fill "$ink" -font "$font"
                              -gravity center "label:$word" \) -gravity center -composite)
  rm -f "drawable/$name.xml" "drawable/$name.png"
  convert "${args[@]}" -strip "$OUT/$name.png"
}

# playback: play green, pause amber, stop red; next / previous blue; close grey
art ic_play            circle 48 48 '#2E7D32' Play
art ic_pause           round  48 48 '#FFB300' Pause '#212121'
art ic_stop            square 48 48 '#C62828' Stop
art ic_play_top_bar    circle 40 40 '#2E7D32' Play
art ic_pause_top_bar   round  40 40 '#FFB300' Pause '#212121'
art ic_forward         round  40 40 '#1976D2' Next
art ic_rewind          round  40 40 '#0D47A1' Prev
art ic_close           square 40 40 '#616161' Close
art ic_share           circle 40 40 '#00897B' Share
# reminder: not set white with a purple word, set purple; removed (row menu) grey
art ic_reminder_add    circle 40 40 '#FFFFFF' Remind '#6A1B9A'
art ic_reminder_set    circle 40 40 '#6A1B9A' Set
art ic_alarm_off       circle 24 24 '#9E9E9E'
art ic_stat_logo       circle 24 24 '#FFFFFF'
# station logos (toolbar of the station's colour, station dialog) and course logos
art stationlogo        round 120 40 '#90CAF9' Main '#0D47A1'
art quranlogo          round 120 40 '#A5D6A7' Quran '#1B5E20'
art annoor             round  96 48 '#00838F' Annoor
art life_logo          round  96 48 '#E65100' LiFE
art emad               round  96 48 '#AD1457' E-Madrasa
art nortaro_pngtree    square 96 96 '#CFD8DC' Image '#37474F'
art media_session_art  circle 64 64 '#1565C0'
art on_demand_art      circle 96 96 '#795548'
# buttons only layouts show
art ic_notifications   circle 40 40 '#FFC107' Alerts '#212121'
art ic_copy            round  40 40 '#546E7A' Copy
art ic_cancel          square 32 32 '#616161' Close
art ic_mic             circle 32 32 '#C2185B' Mic
art ic_attach          round  32 32 '#3F51B5' Image
art ic_cast            round  32 32 '#455A64' Cast
art ic_download        round  24 24 '#283593' Save
art ic_more            round  24 24 '#757575' More
