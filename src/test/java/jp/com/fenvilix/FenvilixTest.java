/*
 * Exercises the activity under Robolectric the way a user would: it clicks its views, answers the
 * medal picker dialog, sends accelerometer readings and drives its lifecycle, then checks
 * drawables, alpha, clickability, sounds and sensor listeners. Every media player the activity
 * creates is captured in players in creation order, and played derives the started sounds from
 * that list, so most assertions compare ordered lists of raw resource ids. Time moves only through
 * idle, which steps the paused main looper 10 ms at a time, because every fake sound lasts 100 ms
 * and each next sound starts from the previous one's end. The helpers build on each other:
 * insertAll, then setBelt, then scan.
 */
package jp.com.fenvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Drives the activity as a user does: taps, the pick dialog, shakes and the activity's stop. */
@RunWith(RobolectricTestRunner.class)
public class FenvilixTest {

	/**
	 * Filled by the create listener registered in startActivity. JUnit makes a new instance for
	 * each test, so the list starts empty every time.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ActivityController<fenvilix> controller;
	private fenvilix activity;
	private Sensor accelerometer;
	private ShadowSensorManager sensors;

	@Before
	public void startActivity() {
		// Every sound lasts 100 ms, as a device would read it from the file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
		// Registered before the activity is built, so players made during setup are captured too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		controller = Robolectric.buildActivity(fenvilix.class).setup();
		activity = controller.get();
		// From here on the clock moves only when a test lets time pass, not with each animation frame.
		ShadowChoreographer.setPaused(true);
		// Tests read sensor registrations through this shadow; hasListener with the sensor checks
		// registration for the accelerometer in particular.
		sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
	}

	@Test
	public void startScalesTheBeltToTheScreenAndHidesTheScanner() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// On a screen 1124 px wide the scale is 2, so the scanner is ceil(200) = 200 px wide and a
		// medal is 234 px tall and 164 + 234 = 398 px wide.
		float scale = metrics.widthPixels / 562f;
		ImageView belt = view(R.id.fenvilix1);
		assertEquals(metrics.widthPixels, belt.getDrawable().getIntrinsicWidth());
		// The top padding is half the leftover height with integer division, so an odd leftover
		// rounds down.
		assertEquals((metrics.heightPixels - belt.getDrawable().getIntrinsicHeight()) / 2, belt.getPaddingTop());

		ImageView scanner = view(R.id.oooscanner);
		// Sizes round up with ceil while the medal padding is truncated by the int cast, and the
		// expected values mirror both roundings.
		assertEquals((int) Math.ceil(100 * scale), scanner.getLayoutParams().width);
		assertEquals(0, scanner.getImageAlpha());
		assertFalse(scanner.isClickable());
		// 117 px medals at the belt's scale, after a left padding of 82 px at that scale
		int medal = (int) Math.ceil(117 * scale);
		assertEquals(medal, view(R.id.medal1).getLayoutParams().height);
		assertEquals((int) (82 * scale) + medal, view(R.id.medal1).getLayoutParams().width);
		assertEquals(metrics.heightPixels, view(R.id.medal0b).getLayoutParams().height);
	}

	/** The committed R.java, compiled into the code, holds only if aapt gives each resource its id. */
	@Test
	public void everyUsedIdOfRJavaNamesItsResource() throws Exception {
		// Ids of these names are skipped and not checked against the resource table.
		List<String> unused = Arrays.asList("fenvilix3", "fenvilix4", "date_widgets_example_dateDisplay_text",
				"date_widgets_example_pickDate_text", "date_widgets_example_pickTime_text");
		Resources resources = activity.getResources();
		// getClasses yields the nested classes such as drawable or id. Each field must match its
		// id on both the type name and the entry name.
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				if (unused.contains(field.getName())) continue;
				int id = field.getInt(null);
				assertEquals(type.getSimpleName() + "/" + field.getName(),
						resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id));
			}
		}
	}

	@Test
	public void pickingMedalsPutsThemOnTheTrayAndCancelKeepsTheEarlierOnes() {
		AlertDialog dialog = openPicker();
		assertTrue(soundPool().wasResourcePlayed(R.raw.se_open));
		assertEquals("オーメダルを選択", shadowOf(dialog).getTitle());
		dialog.findViewById(R.id.head_medal3).performClick();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(20);
		assertFalse(dialog.isShowing());
		// medal1 still shows head01_falcon after head_medal3 was tapped and then cancelled, so
		// that tap alone did not change the tray.
		assertEquals(R.drawable.head01_falcon, shownResource(view(R.id.medal1)));
		// Cancel also dropped the medal tapped before it: OK alone keeps the tray's medals
		openPicker().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(20);
		assertEquals(R.drawable.head01_falcon, shownResource(view(R.id.medal1)));

		// medal1 is inserted before the picker opens, and after OK it must come back visible and
		// clickable like the other two slots.
		tap(R.id.medal1);
		pick(R.id.head_medal8, R.id.arm_medal9, R.id.leg_medal4);
		assertTrue(soundPool().wasResourcePlayed(R.raw.se_head01_falcon));
		assertTrue(soundPool().wasResourcePlayed(R.raw.se_arm01_tiger));
		assertTrue(soundPool().wasResourcePlayed(R.raw.se_legs04_condor));
		// Each row holds a tray view, its b twin and the drawable both must show after the pick.
		int[][] tray = { { R.id.medal1, R.id.medal1b, R.drawable.head01_falcon2 },
				{ R.id.medal2, R.id.medal2b, R.drawable.arm09_supertiger },
				{ R.id.medal3, R.id.medal3b, R.drawable.legs04_condor } };
		for (int[] slot : tray) {
			assertEquals(slot[2], shownResource(view(slot[0])));
			assertEquals(slot[2], shownResource(view(slot[1])));
			assertEquals(255, view(slot[0]).getImageAlpha());
			assertTrue(view(slot[0]).isClickable());
		}
		// OK cleared the inserted flags: the change button waits for three medals again
		tap(R.id.medal2);
		tap(R.id.medal3);
		tap(R.id.change);
		assertTrue(played().isEmpty());
	}

	@Test
	public void tappingAMedalDropsItsTwinOntoTheBelt() {
		// A tap hides medal2 and makes it unclickable, starts a translate animation on medal2b and
		// plays the equip sound on the sound pool.
		tap(R.id.medal2);
		assertEquals(0, view(R.id.medal2).getImageAlpha());
		assertFalse(view(R.id.medal2).isClickable());
		assertTrue(view(R.id.medal2b).getAnimation() instanceof TranslateAnimation);
		assertTrue(soundPool().wasResourcePlayed(R.raw.equip_medal));
	}

	@Test
	public void settingTheBeltTiltsItThenLoopsTheScanningSound() {
		insertAll();
		tap(R.id.change);
		assertTrue(view(R.id.fenvilix2).getAnimation() instanceof RotateAnimation);
		assertEquals(Arrays.asList(R.raw.standby), played());
		// The accelerometer listener is registered as soon as the belt is set, before standby
		// ends.
		assertTrue(sensors.hasListener(activity, accelerometer));
		// 150 ms outlasts the 100 ms standby, so se_scanning has started by now and keeps playing.
		idle(150);
		assertEquals(Arrays.asList(R.raw.standby, R.raw.se_scanning), played());
		assertTrue(player(R.raw.se_scanning).isReallyPlaying());
		assertEquals(255, view(R.id.oooscanner).getImageAlpha());
		assertTrue(view(R.id.oooscanner).isClickable());
	}

	@Test
	public void firstScanOfAFullComboShowsItsImageAndPlaysItsSound() {
		setBelt();
		scan();
		// playedSinceSet drops standby and se_scanning. A full combo plays change and then its
		// combo sound, stops the scanning loop and shows the effect dialog until that sound ends.
		assertEquals(Arrays.asList(R.raw.change, R.raw.combo_tatoba), playedSinceSet());
		assertFalse(player(R.raw.se_scanning).isReallyPlaying());
		assertEffect(R.drawable.img_tatoba);
		assertTrue(view(R.id.oooscanner).isClickable());
	}

	@Test
	public void shakingAgainPlaysTheScanningCharge() {
		setBelt();
		scan();
		// A reading with x of 15 adds no sound, while 20 starts a second scan that plays change
		// and then the charge sound instead of the combo sound.
		shake(15);
		assertEquals(Arrays.asList(R.raw.change, R.raw.combo_tatoba), playedSinceSet());
		shake(20);
		assertEquals(Arrays.asList(R.raw.change, R.raw.combo_tatoba, R.raw.change, R.raw.scaningcharge_tatoba),
				playedSinceSet());
		assertTrue(view(R.id.oooscanner).isClickable());
		// the first scan's players were released when the second one replaced them
		assertEquals(ShadowMediaPlayer.State.END, player(R.raw.change).getState());
		assertEquals(ShadowMediaPlayer.State.END, player(R.raw.combo_tatoba).getState());
	}

	@Test
	public void releasingTheBeltHidesTheScannerAndTheNextScanChangesAgain() {
		setBelt();
		scan();
		// Tapping change on a set belt releases it: the belt tilts again, the listener is removed
		// and the scanner is hidden.
		tap(R.id.change);
		assertTrue(view(R.id.fenvilix2).getAnimation() instanceof RotateAnimation);
		assertFalse(sensors.hasListener(activity));
		assertEquals(0, view(R.id.oooscanner).getImageAlpha());
		assertFalse(view(R.id.oooscanner).isClickable());

		setBelt();
		scan();
		// Only sounds after the latest se_scanning count, and the second set plays change and the
		// combo again rather than the charge.
		assertEquals(Arrays.asList(R.raw.change, R.raw.combo_tatoba), playedSinceSet());
		// the first set's players were released, not only dropped
		assertEquals(ShadowMediaPlayer.State.END, player(R.raw.standby).getState());
		assertEquals(ShadowMediaPlayer.State.END, player(R.raw.se_scanning).getState());
	}

	@Test
	public void releasingDuringTheStandbySoundKeepsTheScannerHidden() {
		insertAll();
		tap(R.id.change);
		// The belt is released before standby's 100 ms end, and that end must not reveal the
		// scanner.
		tap(R.id.change);
		idle(150);
		assertEquals(0, view(R.id.oooscanner).getImageAlpha());
		assertFalse(view(R.id.oooscanner).isClickable());
	}

	@Test
	public void stoppingTheScreenStopsEverySoundAndTheNextScanChangesAgain() {
		setBelt();
		tap(R.id.oooscanner);
		// After 170 ms the 100 ms change sound has ended and the combo is playing, with the effect
		// dialog still open.
		idle(150);
		Dialog effect = ShadowDialog.getLatestDialog();
		assertTrue(effect.isShowing());
		controller.pause().stop();
		for (ShadowMediaPlayer player : players) {
			assertFalse(player.isReallyPlaying());
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
		assertFalse(effect.isShowing());
		assertFalse(sensors.hasListener(activity));
		// After restart the belt is still set, so a shake scans, and the list shows the first scan
		// again after the one cut short by the stop.
		controller.restart().resume();
		shake(20);
		assertEquals(Arrays.asList(R.raw.change, R.raw.combo_tatoba, R.raw.change, R.raw.combo_tatoba),
				playedSinceSet());
	}

	@Test
	public void aVariantShowsItsImageAndPlaysEachMedalThenTheSubspeciesSound() {
		assertEquals(Arrays.asList(R.raw.change, R.raw.se_head02_stagbeetle, R.raw.se_arm01_tiger,
				R.raw.se_legs01_grasshopper, R.raw.subspecies_change),
				firstScanOf(R.id.head_medal2, R.id.arm_medal1, R.id.leg_medal1));
		assertEffect(R.drawable.img_gatatoraba);
	}

	@Test
	public void aSetThatIsNeitherPlaysEachMedalAndShowsNoImage() {
		assertEquals(Arrays.asList(R.raw.change, R.raw.se_head07_cobra, R.raw.se_arm01_tiger,
				R.raw.se_legs01_grasshopper, R.raw.subspecies_change),
				firstScanOf(R.id.head_medal7, R.id.arm_medal1, R.id.leg_medal1));
		// The latest dialog is still the picker's AlertDialog, so no effect dialog opened after
		// it.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// a set with no charge sound ends the next scan right after the change
		scan();
		assertEquals(R.raw.change, (int) played().get(played().size() - 1));
		assertTrue(view(R.id.oooscanner).isClickable());
	}

	@Test
	public void theAllSuperSetHasItsOwnChangeAndNoCharge() {
		// The only sound of this scan is change_supertatoba, with no per-medal sounds.
		assertEquals(Arrays.asList(R.raw.change_supertatoba),
				firstScanOf(R.id.head_medal9, R.id.arm_medal9, R.id.leg_medal9));
		assertEffect(R.drawable.img_supertatoba);
		scan();
		// The second scan plays only change, and the scanner is usable again afterwards.
		assertEquals(Arrays.asList(R.raw.change_supertatoba, R.raw.change), playedSinceSet());
		assertTrue(view(R.id.oooscanner).isClickable());
	}

	@Test
	public void changeWithFewerThanThreeMedalsDoesNothing() {
		tap(R.id.medal1);
		tap(R.id.medal3);
		tap(R.id.change);
		assertTrue(played().isEmpty());
		assertFalse(sensors.hasListener(activity));
	}

	@Test
	public void selectWhileTheBeltIsSetDoesNothing() {
		setBelt();
		tap(R.id.select);
		assertFalse(soundPool().wasResourcePlayed(R.raw.se_open));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void changeWhileASoundPlaysDoesNothing() {
		setBelt();
		tap(R.id.oooscanner);
		// A change tap while change and the combo play is ignored: the listener stays and the scan
		// finishes as usual.
		tap(R.id.change);
		assertTrue(sensors.hasListener(activity));
		idle(1000);
		assertEquals(Arrays.asList(R.raw.change, R.raw.combo_tatoba), playedSinceSet());
	}

	private ImageView view(int id) {
		return activity.findViewById(id);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		// Every tap is followed by 20 ms, so animations and sounds started by the click have begun
		// before the test checks them.
		idle(20);
	}

	/** Lets time pass in steps, so that each sound that another one's end starts gets its turn. */
	private void idle(long millis) {
		// Step 0 idles for zero time to run what is already due; each later step is 10 ms, so
		// idle(20) runs 0, 10 and 10 ms.
		for (long step = 0; step <= millis; step += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step == 0 ? 0 : 10));
		}
	}

	private AlertDialog openPicker() {
		tap(R.id.select);
		// The latest alert dialog is the picker that the select tap just opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void pick(int head, int arm, int leg) {
		AlertDialog dialog = openPicker();
		for (int id : new int[] { head, arm, leg }) {
			// Head, arm and leg are tapped in that order inside the picker before OK.
			dialog.findViewById(id).performClick();
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(20);
	}

	/** Picks the three medals, sets the belt with them and scans once: the sounds of that scan. */
	private List<Integer> firstScanOf(int head, int arm, int leg) {
		pick(head, arm, leg);
		setBelt();
		scan();
		return playedSinceSet();
	}

	private void insertAll() {
		tap(R.id.medal1);
		tap(R.id.medal2);
		tap(R.id.medal3);
	}

	private void setBelt() {
		insertAll();
		tap(R.id.change);
		// 150 ms lets the 100 ms standby end, so se_scanning is playing when a test scans.
		idle(150);
	}

	/** Taps the scanner and lets every sound that follows play out. */
	private void scan() {
		tap(R.id.oooscanner);
		// 1000 ms covers the chain of 100 ms sounds a scan starts, up to five as in the variant
		// tests.
		idle(1000);
	}

	private void shake(float x) {
		// One reading with the given x, 0 on y and 9.8 on z, after which the sounds it starts are
		// given time to finish.
		sensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, 0, 9.8f }).build());
		idle(1000);
	}

	private ShadowSoundPool soundPool() {
		// Reads the activity's field sp by reflection, so renaming that field breaks this helper.
		return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "sp"));
	}

	/** The sounds that the media players started, in the order they were created. */
	private List<Integer> played() {
		List<Integer> sounds = new ArrayList<>();
		for (ShadowMediaPlayer player : players) {
			// A player still in PREPARED never got past preparation; any later state, including
			// END after release, counts as played.
			if (player.getState() != ShadowMediaPlayer.State.PREPARED) sounds.add(player.getSourceResId());
		}
		return sounds;
	}

	private List<Integer> playedSinceSet() {
		List<Integer> sounds = played();
		// lastIndexOf gives -1 when se_scanning never played, so the whole list comes back;
		// otherwise only the sounds after the latest set.
		return sounds.subList(sounds.lastIndexOf(R.raw.se_scanning) + 1, sounds.size());
	}

	private ShadowMediaPlayer player(int sound) {
		for (ShadowMediaPlayer player : players) {
			// The first match in creation order wins; null comes back when no player ever had the
			// sound.
			if (player.getSourceResId() == sound) return player;
		}
		return null;
	}

	private static int shownResource(ImageView view) {
		// getCreatedFromResId gives the resource id the drawable was loaded from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The effect dialog showed the image and closed when its sound ended. */
	private void assertEffect(int image) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).hasBeenDismissed());
		// The image is the first child of the dialog's content frame.
		ViewGroup content = dialog.findViewById(android.R.id.content);
		assertEquals(image, shownResource((ImageView) content.getChildAt(0)));
	}
}
