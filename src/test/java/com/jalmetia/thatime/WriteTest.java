/*
 * Tests for writing a diary, editing one and sharing one, driven through WriteActivity and the
 * diary preview list. ShanghaiGeocoder, together with last-known locations set on every provider,
 * gives the write screen a known city. StubServer holds diaries seeded with saveDiary and fails
 * chosen endpoints once, so each save or load is tested failing and then retried. Photos are small
 * PNGs made in memory; pickPhoto plays the gallery and the uCrop round trip, while tap and popup
 * click into dialogs and popup windows. The edit test reads the diary's public page back to check
 * that the stored photo is the one picked.
 */
package com.jalmetia.thatime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalmetia.thatime.activity.DiaryListPreviewActivity;
import com.jalmetia.thatime.activity.HomePageActivity;
import com.jalmetia.thatime.activity.WriteActivity;
import com.jalmetia.thatime.stub.StubServer;
import com.jalmetia.thatime.wxapi.WXEntryActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Write today's diary, edit a diary, share a diary. */
@RunWith(RobolectricTestRunner.class)
public class WriteTest {

    /** A geocoder that knows one place. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        /**
         * Replaces Geocoder.getFromLocation under this test's Config, always returning one address
         * whatever max is.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            // Exact double comparison: only the very values set in writeTodaysDiary, 31.23 and
            // 121.47, give the first city; any other point gives the second name.
            address.setLocality(latitude == 31.23 && longitude == 121.47 ? "上海" : "别处");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void writeTodaysDiary() throws Exception {
        Flow.signedIn("13900000901", "小林");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        // The same location is set on every provider, so whichever provider the write screen asks
        // gives this point.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
        HomePageActivity home = Flow.start(HomePageActivity.class);
        Flow.click(home, R.id.home_write);
        WriteActivity write = Flow.next(WriteActivity.class);
        // The city is filled in from the geocoder at the location set above.
        assertEquals("上海", text(write, R.id.write_city));

        press(write, R.id.write_share); // saves first; the save button shows only once there is a photo or text
        Flow.toast("请选择一张图片哦！");
        // A 3 by 3 PNG; the sizes differ between tests so their bytes differ too.
        pickPhoto(write, png(3));
        press(write, R.id.write_save);
        Flow.toast("请添加一段文字！");

        Flow.click(write, R.id.write_content);
        Flow.type(write, R.id.write_edit, "今天去了外滩");
        // Six characters typed, shown against a limit of 4000.
        assertEquals("6/4000", text(write, R.id.write_content_size));
        Flow.click(write, R.id.write_up);
        Flow.click(write, R.id.write_content); // opened again, changed, given up: the text stays
        Flow.type(write, R.id.write_edit, "不写了");
        Flow.click(write, R.id.write_close);
        // The close button asks whether to give up the change; confirming keeps the text from
        // before the edit was reopened.
        tap(R.id.give_up);
        assertEquals("今天去了外滩", text(write, R.id.write_edit));

        // The first save fails and the screen stays, so the same button retries.
        StubServer.failNext("Diary/SaveWithPhoto");
        press(write, R.id.write_save);
        Flow.failed();
        press(write, R.id.write_save);
        DiaryListPreviewActivity preview = Flow.next(DiaryListPreviewActivity.class);
        // The preview fills its content after loading, so the test waits for the text rather than
        // reading it at once.
        Flow.until(() -> "今天去了外滩".equals(text(preview, R.id.content)));
        assertEquals("上海", text(preview, R.id.city));
    }

    @Test
    public void editDiary() throws Exception {
        String token = Flow.signedIn("13900000902", "小周");
        // One diary with a 2 by 2 photo is seeded under this member's token; its id names its
        // public page later on.
        String id = StubServer.saveDiary(token, "2024-03-05 10:00:00", "春天来了", "杭州", png(2));
        StubServer.failNext("Diary/LoadByDate");
        // With Diary/LoadByDate failing, opening the diary from the preview ends in the failure
        // state.
        open(false);
        Flow.failed();
        WriteActivity edit = openFromPreview(false, "春天来了");
        assertEquals("春天来了", text(edit, R.id.write_edit));
        assertEquals("杭州", text(edit, R.id.write_city));

        // The pen turns on editing of the diary text.
        Flow.click(edit, R.id.write_pen);
        Flow.type(edit, R.id.write_edit, "春天真的来了");
        Flow.click(edit, R.id.write_up);
        StubServer.failNext("Diary/UpdateContent");
        press(edit, R.id.write_save);
        Flow.failed();
        press(edit, R.id.write_save); // Diary/UpdateContent
        DiaryListPreviewActivity preview = Flow.next(DiaryListPreviewActivity.class);
        Flow.until(() -> "春天真的来了".equals(text(preview, R.id.content)));

        item(preview).performClick();
        WriteActivity again = Flow.next(WriteActivity.class);
        Flow.until(() -> "春天真的来了".equals(text(again, R.id.write_content)));
        // A 4 by 4 image, so its bytes cannot match the seeded 2 by 2 photo and the final
        // comparison proves the new photo was stored.
        byte[] photo = png(4);
        pickPhoto(again, photo);
        press(again, R.id.write_save); // Diary/SaveWithPhoto
        Flow.next(DiaryListPreviewActivity.class);
        // Fetches the diary's public page by the id saveDiary returned.
        String page = new String(new URL("http://www.diary-app.example/m/" + id).openStream().readAllBytes(), "UTF-8");
        // The greedy leading pattern captures the last img src on the page; if there is no img
        // tag, replaceAll returns the page unchanged and the next URL fails.
        String photoUrl = page.replaceAll("(?s).*<img src=\"([^\"]+)\".*", "$1");
        assertArrayEquals(photo, new URL(photoUrl).openStream().readAllBytes());
    }

    @Test
    public void shareDiary() throws Exception {
        String token = Flow.signedIn("13900000903", "小吴");
        String id = StubServer.saveDiary(token, "2024-03-06 09:00:00", "下雨了", "苏州", png(2));
        WriteActivity write = openFromPreview(true, "下雨了"); // state 1: the share dialog is up

        tap(R.id.share_photo);
        popup(R.id.pop_friend);
        // The WeChat request must appear in the IWXAPI log with scene=0 and image=true.
        assertTrue(ShadowLog.getLogsForTag("IWXAPI").stream().anyMatch(l -> l.msg.contains("scene=0") && l.msg.contains("image=true")));
        Flow.next(WXEntryActivity.class);
        Flow.toast("分享成功！");

        press(write, R.id.write_share); // saved again (Diary/UpdateContent), then the share dialog
        // getShownDialogs also lists dialogs since dismissed, so the wait needs one that is
        // showing and holds the link button.
        Flow.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.share_link) != null));
        tap(R.id.share_link);
        popup(R.id.pop_qq);
        // The QQ share must target the diary's public page, matched by its id.
        assertTrue(ShadowLog.getLogsForTag("Tencent").stream()
                .anyMatch(l -> l.msg.contains("targetUrl=http://www.diary-app.example/m/" + id)));
    }

    /** As open, then waits for Diary/LoadByDate to fill in the content. */
    private static WriteActivity openFromPreview(boolean share, String content) {
        WriteActivity write = open(share);
        Flow.until(() -> content.equals(text(write, R.id.write_content))); // Diary/LoadByDate
        return write;
    }

    /** Home's diary count opens the preview; a tap on the diary shown (or its share button) opens the write screen. */
    private static WriteActivity open(boolean share) {
        HomePageActivity home = Flow.start(HomePageActivity.class);
        Flow.click(home, R.id.home_totalDiaryCount);
        DiaryListPreviewActivity preview = Flow.next(DiaryListPreviewActivity.class);
        // The list fills after a load, so the wait lasts until the first row exists.
        Flow.until(() -> item(preview) != null);
        (share ? item(preview).findViewById(R.id.share) : item(preview)).performClick();
        return Flow.next(WriteActivity.class);
    }

    private static View item(Activity preview) {
        RecyclerView list = preview.findViewById(R.id.list_recycler);
        // Returns the first laid-out row, or null while the list has no children, which the wait
        // in open relies on.
        return list.getChildAt(0);
    }

    private static void press(Activity activity, int id) {
        // isShown requires the view and all its ancestors to be visible, so pressing a hidden
        // button fails here instead of clicking it silently.
        assertTrue(activity.findViewById(id).isShown());
        Flow.click(activity, id);
    }

    /** The gallery gives a picture and uCrop crops it to the app's file. */
    private static void pickPhoto(Activity write, byte[] image) throws Exception {
        Flow.click(write, R.id.write_photo);
        tap(R.id.pick);
        ShadowActivity shadow = shadowOf(write);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The image is written to a real file so the app can read the picked Uri.
        File picked = new File(write.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), image);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivity(); // uCrop, for result 3
        // The crop is played by copying the input file to the output Uri unchanged, so the stored
        // bytes equal the picked image.
        Uri out = UCrop.getOutput(crop);
        Uri in = crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Files.write(Paths.get(out.getPath()), Files.readAllBytes(Paths.get(in.getPath())));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    /** Taps that button in the dialog showing it. */
    private static void tap(int id) {
        // The first showing dialog that contains the id is clicked; if none does, get() throws and
        // the test fails.
        ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).map(d -> (View) d.findViewById(id))
                .filter(Objects::nonNull).findFirst().get().performClick();
    }

    private static void popup(int id) {
        // Clicks the item in the most recently shown popup window, such as the share target menu.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    private static byte[] png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black size by size RGB image encoded as PNG.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the activity has no view with that id, so a wait can keep polling
        // without throwing.
        return view == null ? null : view.getText().toString();
    }
}
