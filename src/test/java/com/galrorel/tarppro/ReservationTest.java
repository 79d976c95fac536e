/*
 * Exercises the reservation tab through its real activities and adapter: the first page of
 * programs, date headers and badges, paging on scroll, category search, reserving and cancelling
 * from the list and from the detail screen, the messaging topic, and the parser that turns one
 * page of JSON into rows. List tests first call openProgramList, which sets tabs and list for the
 * helpers below. Rows are then found by program number rather than by position, because pages and
 * reloads move them. Two tests skip the server and feed hand-built programs straight to the
 * adapter or the static parser.
 */
package com.galrorel.tarppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorel.tarppro.adapter.ProgramReservationAdapter;
import com.galrorel.tarppro.model.ProgramReservation;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ReservationTest extends ClubServerTest {

    /**
     * Set by openProgramList. The row helpers read list, so every test that uses them calls
     * openProgramList first.
     */
    private TabbarActivity tabs;
    private ListView list;

    /** Opens the tabs, whose first tab lists the first page (ten rows) of the club's programs. */
    private void openProgramList() {
        tabs = openTabs();
        list = tabs.findViewById(R.id.reservation_list_view);
        // Waiting for the full first page means later lookups never run against an empty or
        // half-filled adapter.
        waitFor(() -> list.getAdapter().getCount() == 10);
    }

    /**
     * Scans the adapter's current items for a matching program_no. Returns -1 when no row has that
     * number, which shows treats as false.
     */
    private int positionOf(String programNo) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ProgramReservation) list.getAdapter().getItem(i)).program_no.equals(programNo)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True only if the row exists and has that reservation_kubun. In
     * reserveAndCancelFromListAfterConfirming, reserving moves program 1106 to "2" and cancelling
     * moves it back to "1".
     */
    private boolean shows(String programNo, String reservationKubun) {
        int position = positionOf(programNo);
        return position >= 0 && ((ProgramReservation) list.getAdapter().getItem(position)).reservation_kubun.equals(reservationKubun);
    }

    /**
     * A null convertView makes the adapter build a fresh view, so the result reflects the item as
     * it is now.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row's reserve or cancel button and answers yes; returns the question asked. */
    private String tapSubmitAndConfirm(String programNo) {
        // The same button reserves or cancels, depending on the row's state; tapping it opens a
        // confirmation dialog rather than acting at once.
        row(positionOf(programNo)).findViewById(R.id.program_submit_button).performClick();
        // The confirmation is a support-library AlertDialog, so it is taken as the latest dialog
        // of any kind and cast. Its message is read before the positive answer is clicked.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        String question = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return question;
    }

    @Test
    public void programListGroupsRowsUnderDatesWithBadgesAndGuide() {
        openProgramList();
        View first = row(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.section_header_title).getVisibility());
        assertEquals(((ProgramReservation) list.getAdapter().getItem(0)).program_date_jp, text(first, R.id.section_header_title));
        assertEquals("ヨガ", text(first, R.id.program_title));
        assertEquals("予約済み", text(first, R.id.program_reservation_status_button));
        assertEquals(View.VISIBLE, first.findViewById(R.id.program_mail_status_button).getVisibility());
        assertEquals("キャンセル", text(first, R.id.program_submit_button));

        View sameDay = row(1);
        assertEquals(View.GONE, sameDay.findViewById(R.id.section_header_title).getVisibility());
        assertEquals("残り2人", text(sameDay, R.id.program_capacity_button));
        assertEquals("予約する", text(sameDay, R.id.program_submit_button));
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.section_header_title).getVisibility());
        assertEquals("中止", text(row(3), R.id.program_status_button));

        TextView guide = tabs.findViewById(R.id.title_header_reservation_textView);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals("予約は開始1時間前までです。スケジュール", guide.getText().toString());
        // A positive height checks that the guide is actually laid out, not merely marked visible.
        assertTrue(guide.getHeight() > 0);
    }

    @Test
    public void changedTopicIsResubscribed() {
        logIn();
        // Stores an old topic and subscribes to it, so that dropping it can be observed once the
        // tabs load the club's topic.
        preferences().edit().putString("topic_name", "old_topic").commit();
        FirebaseMessaging.getInstance().subscribeToTopic("old_topic");
        tabs = Robolectric.buildActivity(TabbarActivity.class).setup().get();
        // The stored topic changes to club_1 only after the server reply arrives, so the
        // subscription checks wait for it.
        waitFor(() -> preferences().getString("topic_name", "").equals("club_1"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("club_1"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("old_topic"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        openProgramList();
        // Selecting the last of the ten rows puts the list at its end. The list's own scroll
        // listener is then read from ListView's private field and given the idle event by hand,
        // because no real scroll gesture takes place.
        list.setSelection(9);
        idle();
        AbsListView.OnScrollListener scrolling = ReflectionHelpers.getField(list, "mOnScrollListener");
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds two rows: 10 + 2 = 12. The new last row, at index 11, is program
        // 1112.
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("1112", ((ProgramReservation) list.getAdapter().getItem(11)).program_no);
    }

    @Test
    public void searchIconFetchesCategoriesAndChosenOneReloadsList() {
        openProgramList();
        tabs.findViewById(R.id.search_icon).performClick();
        // The categories come from a request, so the replies are awaited before the dialog is
        // read.
        waitForReplies();
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, categories.getListView().getCount());
        // Picking the third of the three categories reloads the list with that category's four
        // programs only.
        clickItem(categories.getListView(), 2);
        waitFor(() -> list.getAdapter().getCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(((ProgramReservation) list.getAdapter().getItem(i)).program_name);
        }
        assertEquals(Arrays.asList("水泳教室", "アクアビクス", "水泳教室", "アクアビクス"), names);
    }

    @Test
    public void reserveAndCancelFromListAfterConfirming() {
        openProgramList();
        // The question depends on the row's state: first the reserve question, then, once the row
        // shows "2", the cancel question on the same button.
        assertEquals("予約しますか？", tapSubmitAndConfirm("1106"));
        waitFor(() -> shows("1106", "2"));
        assertEquals("キャンセルしますか？", tapSubmitAndConfirm("1106"));
        waitFor(() -> shows("1106", "1"));
    }

    @Test
    public void refusedReservationShowsServersMessage() {
        openProgramList();
        // Program 1104 is the stopped program that the detail test opens. Confirming it gets a
        // refusal, whose message is shown in an alert.
        tapSubmitAndConfirm("1104");
        waitFor(() -> "このプログラムは中止になりました。".equals(alertMessage()));
    }

    @Test
    public void titleOpensDetailWhoseButtonReservesAndCancels() {
        openProgramList();
        // Tapping the title starts the detail screen with the program number as an extra. The test
        // builds that activity itself from the captured intent.
        row(positionOf("1107")).findViewById(R.id.program_title).performClick();
        Intent intent = lastStartedActivity();
        assertEquals("1107", intent.getStringExtra("program_no"));

        ProgramDetailActivity detail = Robolectric.buildActivity(ProgramDetailActivity.class, intent).setup().get();
        Button button = detail.findViewById(R.id.reservation_confirmation_button);
        // The detail fields are filled from a request, so they are read only after the button
        // shows its reserve label.
        waitFor(() -> button.getText().toString().equals("予約を確定する"));
        assertEquals("ピラティス", ((TextView) detail.findViewById(R.id.title_program_name)).getText().toString());
        assertEquals("伊藤", ((TextView) detail.findViewById(R.id.program_instructor_name_resppmse)).getText().toString());
        assertEquals("体幹を鍛えるクラスです。", ((TextView) detail.findViewById(R.id.program_detail_reponse)).getText().toString());

        // The one detail button toggles between reserving and cancelling, just like the list
        // button.
        button.performClick();
        waitFor(() -> button.getText().toString().equals("キャンセル"));
        button.performClick();
        waitFor(() -> button.getText().toString().equals("予約を確定する"));
    }

    @Test
    public void detailHidesButtonOfStoppedProgram() throws Exception {
        // Logs in directly, because this test opens the detail screen without going through the
        // list.
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramDetailActivity.class).putExtra("program_no", "1104");
        ProgramDetailActivity detail = Robolectric.buildActivity(ProgramDetailActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.title_program_name);
        waitFor(() -> title.getText().toString().equals("ストレッチ"));
        assertEquals(View.GONE, detail.findViewById(R.id.reservation_confirmation_button).getVisibility());

        // A program whose start time can't be read is still shown.
        listenerOf(detail).onSuccess(200, new JSONObject().put("program_name", "ヨガ").put("instructor_name", "田中")
                .put("capacity", "20").put("program_date", "2027-01-12").put("program_date_jp", "1月12日(火)")
                .put("program_start_time", "未定").put("program_end_time", "").put("program_explanation", "")
                .put("program_status", "1").put("reservation_kubun", "1"));
        // The reply is applied inside onSuccess, so the new title can be read at once, although
        // its start time is not a clock time.
        assertEquals("ヨガ", title.getText().toString());
    }

    /**
     * Builds a program whose dateTime lies startsInMinutes from now. For example, 30 gives now +
     * 30 × 60000 ms; the long parameter keeps the product in long arithmetic.
     */
    private static ProgramReservation program(long startsInMinutes, String programStatus, String reservationKubun) {
        ProgramReservation program = new ProgramReservation();
        program.program_status = programStatus;
        program.capacity_status = "1";
        program.people_cnt = "10";
        program.mail_send_flg = "0";
        program.reservation_kubun = reservationKubun;
        program.dateTime = new Date(System.currentTimeMillis() + startsInMinutes * 60000);
        return program;
    }

    @Test
    public void reserveButtonClosesOneHourBeforeStart() {
        ArrayList<ProgramReservation> programs = new ArrayList<>(Arrays.asList(
                program(30, "1", "1"), program(120, "1", "1"), program(120, "3", "1"), program(30, "1", "2")));
        ProgramReservationAdapter adapter = new ProgramReservationAdapter(RuntimeEnvironment.getApplication(), programs, null);
        List<String> buttons = new ArrayList<>();
        for (int i = 0; i < programs.size(); i++) {
            buttons.add(text(adapter.getView(i, null, null), R.id.program_submit_button));
        }
        assertEquals(Arrays.asList("予約終了", "予約する", "予約終了", "キャンセル"), buttons);
    }

    /**
     * Builds one day's array of rows. Each start time also serves as program_no and end time, so
     * tests can find a row by its start time.
     */
    private static JSONArray day(String dateJp, String... startTimes) throws Exception {
        JSONArray programs = new JSONArray();
        for (String start : startTimes) {
            programs.put(new JSONObject().put("program_date_jp", dateJp).put("program_no", start).put("program_name", "p")
                    .put("instructor_name", "i").put("program_start_time", start).put("program_end_time", start)
                    .put("program_status", "1").put("capacity_status", "1").put("people_cnt", "1")
                    .put("mail_send_flg", "0").put("reservation_kubun", "1"));
        }
        return programs;
    }

    @Test
    public void pageWithRowOfUnreadableStartTimeIsSortedAndShown() throws Exception {
        openProgramList();
        // last_data_flg "1" marks the last page. The page is handed straight to the fragment's
        // listener and appends its two rows to the ten already loaded, making 12.
        JSONObject page = new JSONObject().put("program_schedule_url", "u").put("program_schedule_text", "s")
                .put("program_guide_text", "g").put("topic_name", "club_1").put("last_data_flg", "1")
                .put("2027-01-12", day("1月12日(火)", "未定", "10:00"));
        listenerOf(tabs.getSupportFragmentManager().findFragmentById(R.id.frame_layout)).onSuccess(200, page);
        assertEquals(12, list.getAdapter().getCount());
        // The row whose start time cannot be read is still listed, and it still offers reserving.
        assertEquals("予約する", text(row(positionOf("未定")), R.id.program_submit_button));
    }

    @Test
    public void programListHeaderIsReadWhateverTheKeyOrder() throws Exception {
        // The header fields are put in after the day's array, so the parser must not rely on
        // reading them first.
        JSONObject page = new JSONObject().put("2026-01-10", day("1月10日(土)", "09:00")).put("last_data_flg", "1")
                .put("topic_name", "t").put("program_guide_text", "g").put("program_schedule_text", "s")
                .put("program_schedule_url", "u");
        ProgramReservation row = ProgramReservation.getProgramReservationListFromJSOn(page, null, "").get(0);
        // Each header field is copied onto the rows; isMoreDataFlg holds last_data_flg's string as
        // it is.
        assertEquals(Arrays.asList("u", "s", "g", "t", "1"), Arrays.asList(row.program_schedule_url,
                row.program_schedule_text, row.program_guide_text, row.topic_name, row.isMoreDataFlg));
    }

    @Test
    public void dateHeadersStartEachNewDayAcrossPages() throws Exception {
        // Two days on one page: the first day has two rows and the second has one, 3 rows in all.
        // isDateSame is false for the first row of each day and true for a later row of the same
        // day.
        JSONObject firstPage = new JSONObject().put("program_schedule_url", "u").put("program_schedule_text", "s")
                .put("program_guide_text", "g").put("topic_name", "t").put("last_data_flg", "0")
                .put("2026-01-10", day("1月10日(土)", "09:00", "10:00")).put("2026-01-11", day("1月11日(日)", "09:00"));
        List<ProgramReservation> rows = ProgramReservation.getProgramReservationListFromJSOn(firstPage, null, "");
        assertEquals(3, rows.size());
        assertFalse(rows.get(0).isDateSame);
        assertTrue(rows.get(1).isDateSame);
        assertFalse(rows.get(2).isDateSame);
        assertEquals("0", rows.get(0).isMoreDataFlg);
        assertEquals("t", rows.get(2).topic_name);

        // The next page goes on with the day the list ended on: no second header for it.
        JSONObject nextPage = new JSONObject().put("program_schedule_url", "u").put("program_schedule_text", "s")
                .put("program_guide_text", "g").put("topic_name", "t").put("last_data_flg", "1")
                .put("2026-01-11", day("1月11日(日)", "11:00"));
        // The third argument is the date shown last by the previous page. Its rows for that same
        // day continue it, so the first row counts as the same date and gets no header.
        assertTrue(ProgramReservation.getProgramReservationListFromJSOn(nextPage, null, "1月11日(日)").get(0).isDateSame);
    }
}
