/*
 * Exercises the home screen end to end. Photos come from MediaStoreHost, the printer link from
 * ShadowWifiDirect and Phone, and web pages from a local site built by Phone.site. Each test
 * starts the app through Host and drives it with clicks and swipes. It waits with Host.settle
 * before checking views, dialogs, toasts or PhotoManager's current photo. The helpers grid, tile
 * and tap reach the RecyclerView's adapter and its tiles by adapter position.
 */
package com.sec.dsg.printer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.MediaStoreHost;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.ShadowWifiDirect;
import com.sec.dsg.printer.adapter.AlbumAdapter;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.dialog.ReSearchDialog;
import com.sec.dsg.printer.dialog.SelectImageDialog;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.manager.WebImageLoadManager;
import com.sec.dsg.printer.model.Photo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs: the photo grid, the gallery pick, multi-select, the link in the clipboard, the status notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Runs after every test, pass or fail, so a failing test still closes the app and switches the
     * printer off.
     */
    @After
    public void end() throws Exception {
        Host.close();
        Phone.printerOff();
    }

    private static AlbumAdapter grid(Activity home) {
        // Casts the grid's adapter to AlbumAdapter to read the photo list behind the tiles.
        return (AlbumAdapter) ((RecyclerView) home.findViewById(R.id.card_recycler_view)).getAdapter();
    }

    private static View tile(Activity home, int position) {
        RecyclerView grid = home.findViewById(R.id.card_recycler_view);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // throws for a tile off screen.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_album_img);
    }

    /** A finger on the grid's tile at this position. */
    private static void tap(Activity home, int position) throws Exception {
        tile(home, position).performClick();
        // The short settle lets the click's posted work run before the next step.
        Host.settle(100);
    }

    @Test
    public void theLauncherReachesTheGridOfTheMediaStoreNewestFirstThatFollowsItAndOpensPhotos() throws Exception {
        MediaStoreHost.addPhoto("older", 640, 480, 0xFFE57373);
        // The pause keeps the two photos' datetaken values apart, so the newest-first order is
        // well defined.
        Thread.sleep(5);
        MediaStoreHost.addPhoto("newer", 640, 480, 0xFF64B5F6);
        Activity home = Host.home();
        Host.settle(1000);
        assertTrue(home instanceof MainActivity);
        // Position 0 holds the newest photo, the one added last.
        assertTrue(grid(home).getPhotos().get(0).getImgUri().endsWith("newer.jpg"));
        // Tile 1 is the older photo; its thumbnail must have loaded within the settle.
        assertNotNull("thumbnail", ((ImageView) tile(home, 1)).getDrawable());

        // a photo taken meanwhile: the media store tells the app, the grid shows it first
        Thread.sleep(5);
        // MediaStoreHost.insert notifies the content resolver, and that notice is how the grid
        // learns of this photo.
        MediaStoreHost.addPhoto("newest", 640, 480, 0xFF81C784);
        Host.settle(500);
        // Three photos now: older, newer and newest.
        assertEquals(3, grid(home).getItemCount());
        assertTrue(grid(home).getPhotos().get(0).getImgUri().endsWith("newest.jpg"));

        // the handle opens the grid, a swipe down closes it, a swipe up opens it again
        home.findViewById(R.id.flOpenExpLayout).performClick();
        Host.settle(1000);
        // Opening the grid by its handle sets AppCore.isSwipe and shows the small status bar.
        assertTrue(AppCore.isSwipe());
        assertEquals(View.VISIBLE, home.findViewById(R.id.print_small_status_ly).getVisibility());
        // The first swipe goes down and hides the small status bar; the second goes up and shows
        // it again.
        Phone.swipe(home.findViewById(R.id.card_recycler_view), 10, 60);
        Host.settle(1000);
        assertEquals(View.GONE, home.findViewById(R.id.print_small_status_ly).getVisibility());
        Phone.swipe(home.findViewById(R.id.card_recycler_view), 70, 10);
        Host.settle(1000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.print_small_status_ly).getVisibility());

        // Tile 1 is now newer.jpg, because newest.jpg took position 0.
        tap(home, 1);
        assertTrue(Host.front() instanceof TemplateActivity);
        assertTrue(PhotoManager.getInstance().getCurrentTargetPhoto().getImgUri().endsWith("newer.jpg"));
    }

    @Test
    public void galleryPickOpensThePickedPhotoAndSaysSoWhenCancelled() throws Exception {
        // Added to the media store, so the picked URI has a row and a file behind it.
        Uri picked = MediaStoreHost.addPhoto("picked", 640, 480, 0xFFFFD54F);
        Activity home = Host.home();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.tvGalleryBtn).performClick();
        // The gallery button starts a chooser for a result, which the test answers with
        // receiveResult.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // the user leaves the picker without a photo
        shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.gallery_pick_fail), ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.tvGalleryBtn).performClick();
        picker = shadow.getNextStartedActivityForResult();
        // The picked photo comes back as the result intent's data, and its content URI becomes the
        // current photo's image URI.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Host.settle(1000);
        assertTrue(Host.front() instanceof TemplateActivity);
        assertEquals(picked.toString(), PhotoManager.getInstance().getCurrentTargetPhoto().getImgUri());
    }

    @Test
    public void multiSelectIsCancelledAndAfterAPrintTheFirstTileSwitchesToThePrintedPhotos() throws Exception {
        for (int i = 0; i < 3; i++) {
            MediaStoreHost.addPhoto("photo" + i, 640, 480, 0xFF4DB6AC);
        }
        Phone.printerOn();
        Activity home = Host.home();
        // keep-last-print on, in the options
        home.findViewById(R.id.menuBtn).performClick();
        Host.settle(500);
        // Taps keep-last-print on the options screen, now in front, before going back home.
        Host.front().findViewById(R.id.flLastPrintSave).performClick();
        Host.front().onBackPressed();
        Host.settle(500);
        Host.connectFromHome();
        TextView count = home.findViewById(R.id.tvMultiSelectCnt);

        // multi-select, then cancel it
        home.findViewById(R.id.tvMultiSelect).performClick();
        Host.settle(1000);
        tap(home, 1);
        // One photo is selected out of at most ten.
        assertEquals("1 / 10", count.getText().toString());
        home.findViewById(R.id.tvMultiSelectCancelBtn).performClick();
        Host.settle(300);
        // Cancelling clears the shared AppCore.isMultiCheck flag as well as hiding the selection
        // bar.
        assertFalse(AppCore.isMultiCheck);
        assertEquals(View.GONE, home.findViewById(R.id.llMultiSelectArea).getVisibility());

        // two photos printed (MultiSelectPrintTest follows the print itself)
        home.findViewById(R.id.tvMultiSelect).performClick();
        Host.settle(300);
        tap(home, 1);
        // Two photos are selected, so the printer should receive exactly two files.
        tap(home, 2);
        home.findViewById(R.id.tvMultiSelectPrintBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick(); // the multi-select guide
        Host.settle(3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.printBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick(); // "print these?"
        Host.settle(5000);
        // Each printed photo arrives at the printer as one received file.
        assertEquals(2, Phone.printer.received.size());

        // home again: the first tile switches to the photos just printed, and back
        Host.front().onBackPressed();
        Host.settle(1000);
        // Back returns to the same home activity instance, not a new one.
        assertSame(home, Host.front());
        // Each tap on the first tile toggles the grid between the 2 printed photos and the 3 from
        // the media store.
        tap(home, 0);
        assertEquals(2, grid(home).getPhotos().size());
        assertTrue(grid(home).getPhotos().get(0).getImgUri().startsWith(PhotoManager.PRINTED_FILE_PATH));
        tap(home, 0);
        assertEquals(3, grid(home).getPhotos().size());
    }

    @Test
    public void aCopiedLinkBecomesACardWithThePagesImagesAndOpensTheChosenOne() throws Exception {
        Map<String, Object[]> pages = new HashMap<>();
        String site = Phone.site(pages);
        pages.put("/wide.png", Phone.image(600, 200, Color.RED));
        pages.put("/tall.png", Phone.image(300, 600, Color.BLUE));
        pages.put("/icon.png", Phone.image(100, 100, Color.GREEN));
        pages.put("/trip.html", Phone.page("<html><body><img src='" + site + "/icon.png'><img src='" + site
                + "/wide.png'><img src='" + site + "/tall.png'></body></html>"));
        // copied in another app before the user comes to this one
        ClipboardManager clipboard = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The link comes after other text, so the app has to pick the URL out of it.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "look: " + site + "/trip.html"));

        Activity home = Host.home();
        // The long settle covers fetching the page and its images from the local site.
        Host.settle(3000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.clipboardUrlLy).getVisibility());
        // no short link to be had: the card shows the long one
        assertEquals(site + "/trip.html", ((TextView) home.findViewById(R.id.clipboardUrlText)).getText().toString());
        assertNotNull(((ImageView) home.findViewById(R.id.clipboardUrlImg)).getDrawable());
        // Once the link has been read, the clip has been replaced by empty text.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // two images large enough: the user picks one of them
        home.findViewById(R.id.llSelectUrl).performClick();
        // icon.png at 100 x 100 is too small, while wide at 600 x 200 and tall at 300 x 600 both
        // have a side of 500 or more, so two images are offered.
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose instanceof SelectImageDialog && choose.isShowing());
        Host.settle(500);
        // OK without changing the choice opens wide.png, which came before tall.png on the page.
        choose.findViewById(R.id.okBtn).performClick();
        Host.settle(1000);
        assertTrue(Host.front() instanceof TemplateActivity);
        assertEquals(site + "/wide.png", PhotoManager.getInstance().getCurrentTargetPhoto().getImgUri());
    }

    /** The link card's lookup, off the main thread while the main thread hands Glide's results on. */
    private static List<String> images(final Activity activity, final String url) throws Exception {
        // A FutureTask gives a done flag to poll, and get rethrows any exception from the lookup.
        FutureTask<List<Photo>> lookup = new FutureTask<>(() -> new WebImageLoadManager().extractImageUrl(activity, url));
        new Thread(lookup).start();
        // Short settles let the main-thread callbacks the lookup waits on run; a blocking get here
        // would keep them from running.
        while (!lookup.isDone()) {
            Host.settle(50);
        }
        List<String> uris = new ArrayList<>();
        // get returns at once because isDone is already true.
        for (Photo p : lookup.get()) {
            uris.add(p.getImgUri());
        }
        return uris;
    }

    @Test
    public void aLinkGivesItsImageItsPhotoSitesOgImageOrTheLargeImagesOfItsPage() throws Exception {
        Map<String, Object[]> pages = new HashMap<>();
        String site = Phone.site(pages);
        pages.put("/small.png", Phone.image(100, 100, Color.GRAY));
        pages.put("/wide.png", Phone.image(600, 200, Color.GRAY));
        pages.put("/tall.png", Phone.image(300, 500, Color.GRAY));
        pages.put("/square.png", Phone.image(400, 400, Color.GRAY));
        // Both pages name square.png as og:image, so only the site-name rule decides whether it is
        // used.
        String og = "<meta property='og:image' content='" + site + "/square.png'>";
        String img = "<img src='" + site + "/%s.png'>";
        pages.put("/insta.html", Phone.page("<head><meta property='og:site_name' content='Instagram'>" + og + "</head>"
                + String.format(img, "wide")));
        // Worked sizes: small is 100, wide 600, square 400 and tall 500 pixels on its longer side.
        // Only wide and tall reach 500, and local.png is a relative src.
        pages.put("/blog.html", Phone.page("<head><meta property='og:site_name' content='My blog'>" + og + "</head>"
                + String.format(img, "small") + String.format(img, "wide") + "<img src='img/local.png'>"
                + String.format(img, "square") + String.format(img, "tall")));
        // A bare activity serves as the lookup's context, so no app screen is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // a link to an image is that image, whatever its size
        assertEquals(Arrays.asList(site + "/small.png"), images(activity, site + "/small.png"));
        // a known photo site's page: its og:image alone
        assertEquals(Arrays.asList(site + "/square.png"), images(activity, site + "/insta.html"));
        // any other page: its img tags with a side of 500 pixels or more, in page order
        assertEquals(Arrays.asList(site + "/wide.png", site + "/tall.png"), images(activity, site + "/blog.html"));
    }

    @Test
    public void theStatusNotificationLeadsBackAndALostPrinterOffersASearchAgain() throws Exception {
        Phone.printerOn();
        Activity home = Host.home();
        Host.connectFromHome();
        home.findViewById(R.id.menuBtn).performClick();
        Host.settle(500);
        // The app's status notification is read by its id, 1.
        Notification status = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(home.getString(R.string.main_title_ready_to_print), status.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a tap on it leads back to the screen shown last
        Host.start(shadowOf(status.contentIntent).getSavedIntent());
        Host.settle(500);
        assertTrue(Host.front() instanceof OptionActivity);
        Host.front().onBackPressed();
        Host.settle(500);
        assertSame(home, Host.front());

        // the printer is switched off: the link drops, a search finds nothing and offers another
        ShadowWifiDirect.lose();
        // The settle covers the connection-changed broadcast, which linkChanged delays by 100 ms.
        Host.settle(1000);
        assertEquals(home.getString(R.string.main_title_disconnected), ((TextView) home.findViewById(R.id.bigInfoText)).getText().toString());
        home.findViewById(R.id.bigPrintStatusTextUnderline).performClick();
        // Waits long enough for the search to end without finding a peer.
        Phone.wait(40);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof ReSearchDialog && again.isShowing());
        assertEquals(home.getString(R.string.device_not_found), ShadowToast.getTextOfLatestToast());
        // back in range, "search again" finds it and links to it at once, the last printer
        ShadowWifiDirect.inRange = true;
        again.findViewById(R.id.okBtn).performClick();
        Phone.wait(5);
        Host.settle(2000);
        // Ready to print again shows that the link came up with no pick from a list.
        assertEquals(home.getString(R.string.main_title_ready_to_print), ((TextView) home.findViewById(R.id.bigInfoText)).getText().toString());
    }
}
