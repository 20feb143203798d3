/*
 * Runs a single-screen toy belt. The user picks three medals in a dialog, taps each one to drop it
 * into the belt image, sets the belt, and then starts a scan by tapping a sliding scanner or
 * shaking the phone. setLayout scales the bitmaps and positions from the driver image's width to
 * the screen. onClick drives the set and release cycle: a standby sound, then a looping scan
 * sound, with the accelerometer registered. Both triggers call doHenshin, which plays doCombo's
 * effect on the first scan after setting and doScaningCharge's on later ones. The shared flags
 * bDriverSet, bChanged and bPlaying decide which step the callbacks run next, and onStop releases
 * every player and clears bChanged and bPlaying.
 */
package jp.com.fenvilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

/**
 * 
 *　「OOOドライバー」アプリ
 *
 */
public class fenvilix extends Activity implements OnClickListener, SensorEventListener {

	/**
	 * Driver images scaled to screen width in setLayout; bmp_driver2 is also the base that onClick
	 * draws the medals over, and the image put back when medals are chosen again.
	 */
	private Bitmap bmp_driver1;
	private Bitmap bmp_driver2;
	/**
	 * Hidden and untappable until standby ends after setting; doScan slides it across the screen
	 * during a scan.
	 */
	private ImageView imgOooScanner;
	/**
	 * imgFenviLix2 is the view that tilts on set and release, and it shows the medal composite
	 * while the belt is set.
	 */
	private ImageView imgFenviLix1;
	private ImageView imgFenviLix2;
	/**
	 * Each medal has two views: the plain one is tapped and then hidden, while its "b" copy drops
	 * into the belt slot through a translate animation.
	 */
	private ImageView imgMedal1;
	private ImageView imgMedal1b;
	private ImageView imgMedal2;
	private ImageView imgMedal2b;
	private ImageView imgMedal3;
	private ImageView imgMedal3b;
	/**
	 * scale turns driver-image pixels into screen pixels (screen width / image width), and mag
	 * turns the 562-wide reference units into image pixels. For example, a 1124-px image on a
	 * 720-px screen gives mag 2 and scale ≈ 0.6406.
	 */
	private float scale;
	private float mag;
	/**
	 * Top padding that centres the driver vertically; onClick adds it to the medal drop distance
	 * and the rotation pivot.
	 */
	private int nTopMargin;
	private int nDisplayWidth;
	private int nDisplayHeight;
	/**
	 * True between set and release; while it is true the medal dialog cannot open and onRestart
	 * listens to the accelerometer again.
	 */
	private boolean bDriverSet = false;
	/**
	 * Created anew on each first scan in doHenshin, then shown and dismissed by doCombo, notCombo
	 * and the playback completion callbacks.
	 */
	private Dialog m_AnimDlg = null;
	/**
	 * Player for the combination, medal and charge sounds; doHenshin, notCombo and onStop release
	 * it before it is reused.
	 */
	private MediaPlayer mp = null;
	private MediaPlayer mp_standby = null;
	private MediaPlayer mp_scaning = null;
	private MediaPlayer mp_change = null;
	/**
	 * Pool for short effects; each int field below holds the sound ID that its load call returned,
	 * which sp.play takes.
	 */
	private SoundPool sp;
	private int se_open;
	private int se_equip_medal;
	private int se_head01_falcon;
	private int se_head02_stagbeetle;
	private int se_head03_lion;
	private int se_head04_rhinoceros;
	private int se_head05_orca;
	private int se_head06_pteranodon;
	private int se_head07_cobra;
	private int se_arm01_tiger;
	private int se_arm02_mantis;
	private int se_arm03_gorilla;
	private int se_arm04_peacock;
	private int se_arm05_eel;
	private int se_arm06_triceratops;
	private int se_arm07_turtle;
	private int se_arm08_imagine;
	private int se_legs01_grasshopper;
	private int se_legs02_cheetah;
	private int se_legs03_elephant;
	private int se_legs04_condor;
	private int se_legs05_octopus;
	private int se_legs06_tyrannosaurus;
	private int se_legs07_crocodile;
	private int se_legs08_shocker;
	private SensorManager manager;
	/**
	 * Drawable IDs of the chosen medals, always taken from head_medal, arm_medal and leg_medal;
	 * doCombo and doScaningCharge look up their 1-based position. The defaults are each array's
	 * first entry.
	 */
	private int selectHead = R.drawable.head01_falcon;
	private int selectArm = R.drawable.arm01_tiger;
	private int selectLeg = R.drawable.legs01_grasshopper;
	/**
	 * Set when the medal is tapped into the belt; all three are needed to set the belt, and OK in
	 * the medal dialog clears them.
	 */
	private boolean setMedal1 = false;
	private boolean setMedal2 = false;
	private boolean setMedal3 = false;

	/**
	 * Coordinates in a 562-wide reference drawing, multiplied by mag and then scale to reach
	 * screen pixels. PADDING1 values are the medal views' left paddings in setLayout, PADDING2 the
	 * x positions in the composite. With mag 2 and scale 0.6406, the top 89 becomes about 114 px.
	 */
	private int nDRIVER_WIDTH = 562;
	private int nDRIVER_MEDAL_TOP = 89;
	private int nDRIVER_MEDAL1_LEFT_PADDING1 = 82;
	private int nDRIVER_MEDAL2_LEFT_PADDING1 = 22;
	private int nDRIVER_MEDAL3_LEFT_PADDING1 = 22;
	private int nDRIVER_MEDAL1_LEFT_PADDING2 = 82;
	private int nDRIVER_MEDAL2_LEFT_PADDING2 = 223;
	private int nDRIVER_MEDAL3_LEFT_PADDING2 = 363;

	
	//メダル差し替え用
	int[] head_medal = { 
		R.drawable.head01_falcon, 
		R.drawable.head02_stagbeetle, 
		R.drawable.head03_lion,
		R.drawable.head04_rhinoceros, 
		R.drawable.head05_orca,
		R.drawable.head06_pteranodon, 
		R.drawable.head07_cobra,
		R.drawable.head01_falcon2,
		R.drawable.head08_superfalcon
	};
	/**
	 * Parallel to head_medal: entry i is the sound for head medal i, so the last two heads reuse
	 * the falcon sound; doCombo reads it at nHead - 1.
	 */
	int[] head_medal_se = { 
		R.raw.se_head01_falcon, 
		R.raw.se_head02_stagbeetle, 
		R.raw.se_head03_lion,
		R.raw.se_head04_rhinoceros, 
		R.raw.se_head05_orca,
		R.raw.se_head06_pteranodon, 
		R.raw.se_head07_cobra,
		R.raw.se_head01_falcon,
		R.raw.se_head01_falcon
	};
	/**
	 * Same order as the dialog IDs arm_medal1..9, which onChangeMedal turns into an index by
	 * offset; the ninth entry is part of the super set checked in doHenshin.
	 */
	int[] arm_medal = { 
		R.drawable.arm01_tiger, 
		R.drawable.arm02_mantis, 
		R.drawable.arm03_gorilla,
		R.drawable.arm04_peacock, 
		R.drawable.arm05_eel,
		R.drawable.arm06_triceratops, 
		R.drawable.arm07_turtle,
		R.drawable.arm08_imagine,
		R.drawable.arm09_supertiger
	};
	/**
	 * Parallel to arm_medal; the ninth arm reuses the tiger sound.
	 */
	int[] arm_medal_se = { 
		R.raw.se_arm01_tiger, 
		R.raw.se_arm02_mantis, 
		R.raw.se_arm03_gorilla,
		R.raw.se_arm04_peacock, 
		R.raw.se_arm05_eel,
		R.raw.se_arm06_triceratops, 
		R.raw.se_arm07_turtle,
		R.raw.se_arm08_imagine,
		R.raw.se_arm01_tiger
	};
	/**
	 * Same order as leg_medal1..9; the ninth entry completes the super set.
	 */
	int[] leg_medal = { 
		R.drawable.legs01_grasshopper, 
		R.drawable.legs02_cheetah, 
		R.drawable.legs03_elephant,
		R.drawable.legs04_condor, 
		R.drawable.legs05_octopus,
		R.drawable.legs06_tyrannosaurus, 
		R.drawable.legs07_crocodile,
		R.drawable.legs08_shocker,
		R.drawable.legs09_supergrasshopper
	};
	/**
	 * Parallel to leg_medal; the ninth leg reuses the grasshopper sound.
	 */
	int[] leg_medal_se = { 
		R.raw.se_legs01_grasshopper, 
		R.raw.se_legs02_cheetah, 
		R.raw.se_legs03_elephant,
		R.raw.se_legs04_condor, 
		R.raw.se_legs05_octopus,
		R.raw.se_legs06_tyrannosaurus, 
		R.raw.se_legs07_crocodile,
		R.raw.se_legs08_shocker,
		R.raw.se_legs01_grasshopper
	};
	/**
	 * False until the first scan after setting; it picks doHenshin's path and is cleared on
	 * release and in onStop.
	 */
	private boolean bChanged = false;
	/**
	 * True from the start of doHenshin until the scan's last sound ends; it blocks new scans and
	 * release.
	 */
	private boolean bPlaying = false;
	/**
	 * notCombo's step counter, read again by its completion callback.
	 */
	private int m_index;
	/**
	 * Raw sound IDs that doCombo picks for notCombo's head, arm and leg steps.
	 */
	private int nSoundHead;
	private int nSoundArm;
	private int nSoundLegs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// ステータスバーを非表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// タイトルバーを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// requestWindowFeature above must come before this call, because Android throws once
		// content has been set.
		setContentView(R.layout.main);

		// Runs after setContentView because it looks up the views from the main layout.
		setLayout();
		
		// サウンドプール生成
		sp = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

		// オープン
		se_open = sp.load(this, R.raw.se_open, 1);
		// オーメダルの装着
		se_equip_medal = sp.load(this, R.raw.equip_medal, 1);

		// 頭メダル
		se_head01_falcon = sp.load(this, R.raw.se_head01_falcon, 1);
		// Each load returns an ID at once and decodes in the background; onChangeMedal passes
		// these IDs to sp.play.
		se_head02_stagbeetle = sp.load(this, R.raw.se_head02_stagbeetle, 1);
		se_head03_lion = sp.load(this, R.raw.se_head03_lion, 1);
		se_head04_rhinoceros = sp.load(this, R.raw.se_head04_rhinoceros, 1);
		se_head05_orca = sp.load(this, R.raw.se_head05_orca, 1);
		se_head06_pteranodon = sp.load(this, R.raw.se_head06_pteranodon, 1);
		se_head07_cobra = sp.load(this, R.raw.se_head07_cobra, 1);

		// 腕メダル
		se_arm01_tiger = sp.load(this, R.raw.se_arm01_tiger, 1);
		se_arm02_mantis = sp.load(this, R.raw.se_arm02_mantis, 1);
		se_arm03_gorilla = sp.load(this, R.raw.se_arm03_gorilla, 1);
		se_arm04_peacock = sp.load(this, R.raw.se_arm04_peacock, 1);
		se_arm05_eel = sp.load(this, R.raw.se_arm05_eel, 1);
		se_arm06_triceratops = sp.load(this, R.raw.se_arm06_triceratops, 1);
		se_arm07_turtle = sp.load(this, R.raw.se_arm07_turtle, 1);
		se_arm08_imagine = sp.load(this, R.raw.se_arm08_imagine, 1);

		// 脚メダル
		se_legs01_grasshopper = sp.load(this, R.raw.se_legs01_grasshopper, 1);
		se_legs02_cheetah = sp.load(this, R.raw.se_legs02_cheetah, 1);
		se_legs03_elephant = sp.load(this, R.raw.se_legs03_elephant, 1);
		se_legs04_condor = sp.load(this, R.raw.se_legs04_condor, 1);
		se_legs05_octopus = sp.load(this, R.raw.se_legs05_octopus, 1);
		se_legs06_tyrannosaurus = sp.load(this, R.raw.se_legs06_tyrannosaurus,
				1);
		se_legs07_crocodile = sp.load(this, R.raw.se_legs07_crocodile, 1);
		se_legs08_shocker = sp.load(this, R.raw.se_legs08_shocker, 1);
		
		//センサーマネージャの設定
		manager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Sizes and places the views from the display metrics: the driver is scaled to full screen
	 * width and centred vertically, and the scanner and medals use the same factor. It also fills
	 * scale, mag and nTopMargin, which onClick relies on later.
	 */
	private void setLayout() {
		// ディスプレイのサイズを取得
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// 幅
		nDisplayWidth = metrics.widthPixels;
		// 高さ
		nDisplayHeight = metrics.heightPixels;
		
		
		// Both driver images are cropped with fenvilix1's width and height, so fenvilix2 must be
		// at least that large or createBitmap throws.
		Bitmap orgSize_driver1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.fenvilix1);
		Bitmap orgSize_driver2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.fenvilix2);

		// 拡大率（オリジナル画像の幅/基準の幅）
		mag = (float) orgSize_driver1.getWidth() / nDRIVER_WIDTH;

		// Androidの解像度に合わせて拡大率を計算
		// ImageMatrixの生成
		Matrix matrix = new Matrix();
		// オリジナルのサイズから画像を生成（横幅、高さ）
		int nOrgSizeWidth = orgSize_driver1.getWidth();
		int nOrgSizeHeight = orgSize_driver1.getHeight();

		// 拡大率を計算
		scale = (float) nDisplayWidth / nOrgSizeWidth;
		// Example: a 720-px-wide screen and a 1124-px image give scale = 720 / 1124 ≈ 0.6406,
		// applied to both axes.
		matrix.postScale(scale, scale);

		// 拡大した画像を作成
		bmp_driver1 = Bitmap.createBitmap(orgSize_driver1, 0, 0, nOrgSizeWidth,
				nOrgSizeHeight, matrix, true);
		bmp_driver2 = Bitmap.createBitmap(orgSize_driver2, 0, 0, nOrgSizeWidth,
				nOrgSizeHeight, matrix, true);

		// Example: a 600-px-high image becomes about 384 px, so a 1280-px display gets a top
		// margin of (1280 - 384) / 2 = 448; a driver taller than the screen gives a negative
		// value.
		int nDriverHeight = bmp_driver1.getHeight();

		// 画面の上下中央に置くため上部に余白を取る
		nTopMargin = (nDisplayHeight - nDriverHeight) / 2;
		// ImagViewにセット
		imgFenviLix1 = findViewById(R.id.fenvilix1);
		imgFenviLix1.setImageBitmap(bmp_driver1);
		// Top padding moves the image down inside its view, so later drawing offsets stay relative
		// to the image itself.
		imgFenviLix1.setPadding(0, nTopMargin, 0, 0);

		imgFenviLix2 = findViewById(R.id.fenvilix2);
		imgFenviLix2.setImageBitmap(bmp_driver2);
		imgFenviLix2.setPadding(0, nTopMargin, 0, 0);

		// OOOスキャナー
		Bitmap orgSize_scanner = BitmapFactory.decodeResource(getResources(),
				R.drawable.ooo);
		// スキャナーの幅
		int nScannerSize = (int) Math.ceil(orgSize_scanner.getWidth() * scale);

		// OOOスキャナー初期化
		imgOooScanner = findViewById(R.id.oooscanner);
		// Square view whose side is the scanner image width times scale, rounded up.
		imgOooScanner.getLayoutParams().width = nScannerSize;
		imgOooScanner.getLayoutParams().height = nScannerSize;
		// The listener is attached now, but the scanner stays unclickable and fully transparent
		// until standby ends in onClick's completion callback.
		imgOooScanner.setOnClickListener(this);
		imgOooScanner.setClickable(false);
		imgOooScanner.setAlpha(0);

		// メダルを用意
		// オリジナルサイズ決定
		Bitmap orgSize_medal = BitmapFactory.decodeResource(getResources(),
				R.drawable.arm01_tiger);

		// メダル１個のサイズ（正方形）
		int nMedalSize = (int) Math.ceil(orgSize_medal.getWidth() * scale);
		
		ImageView imgMedal0b = findViewById(R.id.medal0b);
		imgMedal0b.setClickable(false);
		imgMedal0b.getLayoutParams().height = nDisplayHeight;
		

		// オーメダル1初期化
		float medal1_left = nDRIVER_MEDAL1_LEFT_PADDING1 * mag * scale;
		// medal1_left is the medal's left gap on screen, 82 × 2 × 0.6406 ≈ 105 px in the example.
		// The view is widened by that gap and padded on the left, so the image keeps its full
		// nMedalSize.
		imgMedal1 = findViewById(R.id.medal1);
		imgMedal1.setClickable(true);

		// サイズ変更
		imgMedal1.setOnClickListener(this);
		imgMedal1.getLayoutParams().width = (int) medal1_left + nMedalSize;
		imgMedal1.getLayoutParams().height = nMedalSize;
		imgMedal1.setPadding((int) medal1_left, 0, 0, 0);

		// オーメダル1（装着アニメーション用）初期化
		imgMedal1b = findViewById(R.id.medal1b);
		// The b copy gets the same size and padding, so it starts exactly over the tapped medal
		// before it drops.
		imgMedal1b.setClickable(false);
		// サイズ変更
		imgMedal1b.getLayoutParams().width = (int) medal1_left + nMedalSize;
		imgMedal1b.getLayoutParams().height = nMedalSize;
		imgMedal1b.setPadding((int) medal1_left, 0, 0, 0);

		// オーメダル2初期化
		float medal2_left = nDRIVER_MEDAL2_LEFT_PADDING1 * mag * scale;
		// Same scheme with a gap of 22 reference units, about 28 px in the example.
		imgMedal2 = findViewById(R.id.medal2);
		imgMedal2.setClickable(true);
		imgMedal2.setOnClickListener(this);
		// サイズ変更
		imgMedal2.getLayoutParams().width = (int) medal2_left + nMedalSize;
		imgMedal2.getLayoutParams().height = nMedalSize;
		imgMedal2.setPadding((int) medal2_left, 0, 0, 0);

		// オーメダル2（装着アニメーション用）初期化
		imgMedal2b = findViewById(R.id.medal2b);
		imgMedal2b.setClickable(false);
		// サイズ変更
		imgMedal2b.getLayoutParams().width = (int) medal2_left + nMedalSize;
		imgMedal2b.getLayoutParams().height = nMedalSize;
		imgMedal2b.setPadding((int) medal2_left, 0, 0, 0);

		// オーメダル3初期化
		float medal3_left = nDRIVER_MEDAL3_LEFT_PADDING1 * mag * scale;
		imgMedal3 = findViewById(R.id.medal3);
		imgMedal3.setClickable(true);

		// サイズ変更
		imgMedal3.setOnClickListener(this);
		imgMedal3.getLayoutParams().width = (int) medal3_left + nMedalSize;
		imgMedal3.getLayoutParams().height = nMedalSize;
		imgMedal3.setPadding((int) medal3_left, 0, 0, 0);

		// オーメダル3（装着アニメーション用）初期化
		imgMedal3b = findViewById(R.id.medal3b);
		imgMedal3b.setClickable(false);
		// サイズ変更
		imgMedal3b.getLayoutParams().width = (int) medal3_left + nMedalSize;
		imgMedal3b.getLayoutParams().height = nMedalSize;
		imgMedal3b.setPadding((int) medal3_left, 0, 0, 0);

		// オーメダルのセレクト初期化
		ImageView SelectButton = findViewById(R.id.select);
		// Opens the medal dialog through onClick, but only while the belt is released.
		SelectButton.setOnClickListener(this);

		// OOOドライバーの設定・解除初期化
		Button changeBtn = findViewById(R.id.change);
		// Toggles between set and release through onClick.
		changeBtn.setOnClickListener(this);
	}

	/**
	 * Dispatches taps by view ID; nWidth and nHeight are the driver view's current size, used for
	 * the composite bitmap and the rotation pivot.
	 */
	@Override
	public void onClick(View v) {
		int nWidth = 0;
		int nHeight = 0;
		switch (v.getId()) {
		// OOOドライバーの設定・解除
		case R.id.change:
			nWidth = imgFenviLix1.getWidth();
			nHeight = imgFenviLix1.getHeight();

			// ドライバー未設定で、メダルが3枚ともセットされていたら
			if (!bDriverSet) {
				// Unless all three medals are in, the tap does nothing, so the belt cannot be set
				// with an empty slot.
				if (setMedal1 && setMedal2 && setMedal3) {
					// The dropped b copies are hidden because the composite below draws the medals
					// into the driver image itself.
					imgMedal1b.setAlpha(0);
					imgMedal2b.setAlpha(0);
					imgMedal3b.setAlpha(0);

					// Off-screen composite the size of the driver view, later shown in
					// imgFenviLix2 in place of bmp_driver2.
					Bitmap newBitmap = Bitmap.createBitmap(nWidth, nHeight,
							Bitmap.Config.ARGB_8888);
					Canvas offScreen = new Canvas(newBitmap);

					// 変換行列のインスタンス
					Matrix matrix = new Matrix();
					// The medals get the same screen scale as the driver, so they fit its slots.
					matrix.postScale(scale, scale);

					Bitmap bmp_medal1 = BitmapFactory.decodeResource(
							getResources(), selectHead);
					Bitmap bmp_medal1b = Bitmap.createBitmap(bmp_medal1, 0, 0,
							bmp_medal1.getWidth(), bmp_medal1.getHeight(),
							matrix, true);

					Bitmap bmp_medal2 = BitmapFactory.decodeResource(
							getResources(), selectArm);
					Bitmap bmp_medal2b = Bitmap.createBitmap(bmp_medal2, 0, 0,
							bmp_medal2.getWidth(), bmp_medal2.getHeight(),
							matrix, true);

					Bitmap bmp_medal3 = BitmapFactory.decodeResource(
							getResources(), selectLeg);
					Bitmap bmp_medal3b = Bitmap.createBitmap(bmp_medal3, 0, 0,
							bmp_medal3.getWidth(), bmp_medal3.getHeight(),
							matrix, true);

					offScreen.drawBitmap(bmp_driver2, 0, 0, null);
					// Offsets are relative to the image, not the screen, because the view's top
					// padding adds nTopMargin. In the example: head at (105, 114), arm at 223 × 2
					// × 0.6406 ≈ 286, leg at ≈ 465.
					offScreen.drawBitmap(bmp_medal1b,
							(nDRIVER_MEDAL1_LEFT_PADDING2  * mag * scale), (nDRIVER_MEDAL_TOP * mag * scale), null);
					offScreen.drawBitmap(bmp_medal2b,
							(nDRIVER_MEDAL2_LEFT_PADDING2 * mag * scale), (nDRIVER_MEDAL_TOP * mag * scale), null);
					offScreen.drawBitmap(bmp_medal3b,
							(nDRIVER_MEDAL3_LEFT_PADDING2 * mag * scale), (nDRIVER_MEDAL_TOP * mag * scale), null);

					// Stays until OK in the medal dialog puts bmp_driver2 back.
					imgFenviLix2.setImageBitmap(newBitmap);

					// Tilts the driver 25 degrees clockwise over 100 ms, pivoting at the view's
					// horizontal centre and at y = (nTopMargin + nHeight) / 2; release runs the
					// reverse, 25 to 0.
					RotateAnimation rotate = new RotateAnimation(0, 25,
							nWidth / 2, (nTopMargin + nHeight) / 2);

					rotate.setDuration(100);
					// Set before the players start, so the standby callback sees it and a release
					// can clear it first.
					bDriverSet = true;

					// The standby player of an earlier set is released before a new one replaces it.
					if (mp_standby != null) {
						mp_standby.release();
					}
					// create returns an already prepared player, so start can follow directly.
					mp_standby = MediaPlayer.create(this, R.raw.standby);
					mp_scaning = MediaPlayer.create(this, R.raw.se_scanning);
					mp_standby.start();
					// Only after standby ends does the scanning loop start and the scanner become
					// visible and tappable. A release in the meantime clears mp_scaning and
					// bDriverSet, hence the checks: the scanner then stays hidden.
					mp_standby.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							// 再生終了時の処理
							if (mp_scaning != null) {
								mp_scaning.setLooping(true);
								mp_scaning.start();
							}
							
							
							if (bDriverSet) {
								doScan(false);

								imgOooScanner.setAlpha(255);
								imgOooScanner.setClickable(true);
							}
						}
					});

					// Keeps the tilted pose after the 100 ms instead of snapping back.
					rotate.setFillAfter(true);

					imgFenviLix2.startAnimation(rotate);
					
					//スキャニングチャージセンサー処理
					List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ACCELEROMETER);
					// Listening starts at once, so a hard shake can start a scan while standby
					// still plays; without an accelerometer only the scanner tap triggers a scan.
					if (sensors.size() > 0){
						manager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_UI);	
					}

				}
			} else {
				// 変身中はボタン操作無効
				if (!bPlaying) {
					// Reverse tilt back to upright, held by fillAfter.
					RotateAnimation rotate = new RotateAnimation(25, 0,
							nWidth / 2, (nTopMargin + nHeight) / 2);

					rotate.setDuration(100);
					bDriverSet = false;

					rotate.setFillAfter(true);

					imgFenviLix2.startAnimation(rotate);
					
					// The scan loop may already be gone if a scan stopped it or onStop released
					// it, hence the null check.
					if (mp_scaning != null) {
						mp_scaning.stop();
						mp_scaning.release();
						mp_scaning = null;
					}
					// Clearing bChanged makes the next set-and-scan play the transformation again
					// instead of the charge sound.
					bChanged = false;
					
					//センサーのリスナーを解除する
					manager.unregisterListener(this);
					
					// Back to hidden and untappable, as before setting.
					imgOooScanner.setAlpha(0);	
					imgOooScanner.setClickable(false);
				}
			}
			break;
			
		// オーメダルのセレクトボタン
		case R.id.select:
			// ドライバーがセットされていない時だけメダル選択可能
			if (!bDriverSet) {
				// Full left and right volume, priority 0, no repeat, normal rate.
				sp.play(se_open, 1.0f, 1.0f, 0, 0, 1.0f);
				showMedalSelectDialog();
			}

			break;

		// 選択されたメダル １〜３
		case R.id.medal1:
		case R.id.medal2:
		case R.id.medal3:
			// nTop is the slot's screen y: the slot top inside the driver plus the top margin,
			// e.g. 114 + 448 = 562 px.
			int nTop = (int) (nDRIVER_MEDAL_TOP * mag * scale + nTopMargin);
			// No duration is set, so the copy jumps straight to the slot and fillAfter holds it
			// there.
			TranslateAnimation translate = new TranslateAnimation(0, 0, 0, nTop);
			translate.setFillAfter(true);
			if (v.getId() == R.id.medal1) {
				// The tapped medal is hidden and made unclickable, so each medal drops once until
				// OK in the dialog resets it.
				imgMedal1.setAlpha(0);
				imgMedal1.setClickable(false);
				imgMedal1b.startAnimation(translate);

				setMedal1 = true;
			} else if (v.getId() == R.id.medal2) {
				imgMedal2.setAlpha(0);
				imgMedal2.setClickable(false);
				imgMedal2b.startAnimation(translate);

				setMedal2 = true;
			} else if (v.getId() == R.id.medal3) {
				imgMedal3.setAlpha(0);
				imgMedal3.setClickable(false);
				imgMedal3b.startAnimation(translate);

				setMedal3 = true;
			}
			// The same equip sound plays for all three slots.
			sp.play(se_equip_medal, 1.0f, 1.0f, 0, 0, 1.0f);
			break;

		// OOOスキャナーボタン
		// クリックするとスキャナーが左より移動
		case R.id.oooscanner:
			// doScan(true) runs here even while a scan is playing, which restarts the scanner
			// slide; doHenshin then does nothing.
			doScan(true);
			
			doHenshin();

			break;
		}
	}

	/**
	 * OOOスキャナー移動
	 * @param bDo true:画面を横切って移動、false:初期位置に戻す
	 */
	private void doScan(boolean bDo){
		// Offsets are relative to the scanner's laid-out spot. True slides it from 350 px up-left
		// to (nDisplayWidth, nDisplayHeight) in 1700 ms and blocks taps.
		if(bDo){
			TranslateAnimation translateScanner = new TranslateAnimation(-350, nDisplayWidth,-350, nDisplayHeight);

			translateScanner.setFillAfter(true);
			translateScanner.setDuration(1700);
			
			imgOooScanner.startAnimation(translateScanner);
			imgOooScanner.setClickable(false);
		}else{
			// With no duration, the scanner is parked 350 px up-left at once, and taps are allowed
			// again.
			TranslateAnimation translateScanner = new TranslateAnimation(-350, -350,-350, -350);

			translateScanner.setFillAfter(true);

			imgOooScanner.startAnimation(translateScanner);
			imgOooScanner.setClickable(true);			
		}
		
		
	}
	
	/**
	 * メダルの組み合わせに応じた変身演出
	 */
	private void doCombo() {
		// nHead, nArm and nLeg become 1-based positions in the medal arrays; 0 would mean not
		// found, but the selections only ever come from these arrays.
		int nHead = 0;
		// 番号を控える
		for (int i = 0; i < head_medal.length; i++) {
			if (head_medal[i] == selectHead) {
				nHead = i + 1;
				break;
			}
		}

		int nArm = 0;
		for (int i = 0; i < arm_medal.length; i++) {
			if (arm_medal[i] == selectArm) {
				nArm = i + 1;
				break;
			}
		}
		int nLeg = 0;
		for (int i = 0; i < leg_medal.length; i++) {
			if (leg_medal[i] == selectLeg) {
				nLeg = i + 1;
				break;
			}
		}
		
		// bCombo stays true only for the ten full combinations, which show their image with their
		// own sound. Subspecies show only the image and the final else shows nothing; both go on
		// to notCombo.
		boolean bCombo = true;
		ImageView imageView = new ImageView(this);
		
		// コンボ成立：専用の画像と音声
		if (nHead == 1 && nArm == 1 && nLeg == 1) {
			imageView.setImageResource(R.drawable.img_tatoba);
			mp = MediaPlayer.create(this, R.raw.combo_tatoba);
			mp.start();
		}
		else if (nHead == 2 && nArm == 2 && nLeg == 1) {
			imageView.setImageResource(R.drawable.img_gatakiriba);
			mp = MediaPlayer.create(this, R.raw.combo_gatakiriba);
			mp.start();
		}
		else if (nHead == 3 && nArm == 1 && nLeg == 2) {
			imageView.setImageResource(R.drawable.img_ratorata);
			mp = MediaPlayer.create(this, R.raw.combo_ratorata);
			mp.start();
		}
		else if (nHead == 4 && nArm == 3 && nLeg == 3) {
			imageView.setImageResource(R.drawable.img_sagozo);
			mp = MediaPlayer.create(this, R.raw.combo_sagozo);
			mp.start();
		}
		else if (nHead == 5 && nArm == 5 && nLeg == 5) {
			imageView.setImageResource(R.drawable.img_shauta);
			mp = MediaPlayer.create(this, R.raw.combo_shauta);
			mp.start();
		}
		else if (nHead == 1 && nArm == 4 && nLeg == 4) {
			imageView.setImageResource(R.drawable.img_tajadoru);
			mp = MediaPlayer.create(this, R.raw.combo_tajadoru);
			mp.start();
		}
		else if (nHead == 8 && nArm == 4 && nLeg == 4) {
			imageView.setImageResource(R.drawable.img_tajadoru2);
			mp = MediaPlayer.create(this, R.raw.combo_tajadoru2);
			mp.start();
		}
		else if (nHead == 6 && nArm == 6 && nLeg == 6) {
			imageView.setImageResource(R.drawable.img_putotira);
			mp = MediaPlayer.create(this, R.raw.combo_putotira);
			mp.start();
		}
		else if (nHead == 7 && nArm == 7 && nLeg == 7) {
			imageView.setImageResource(R.drawable.img_burakawani);
			mp = MediaPlayer.create(this, R.raw.combo_burakawani);
			mp.start();
		}
		else if (nHead == 1 && nArm == 8 && nLeg == 8) {
			imageView.setImageResource(R.drawable.img_tamashii);
			mp = MediaPlayer.create(this, R.raw.combo_tamashii);
			mp.start();
		}
		// 亜種：画像だけ表示し、音声はメダルごとに順に再生
		else if (nHead == 1 && nArm == 2 && nLeg == 1) {
			// Subspecies branches show the image here but leave mp unset, so the sounds come from
			// notCombo.
			imageView.setImageResource(R.drawable.img_takakiriba);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
			
		}
		else if (nHead == 1 && nArm == 3 && nLeg == 1) {
			imageView.setImageResource(R.drawable.img_takagoriba);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
			
		}
		else if (nHead == 1 && nArm == 4 && nLeg == 1) {
			imageView.setImageResource(R.drawable.img_takajaba);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 1 && nArm == 5 && nLeg == 1) {
			imageView.setImageResource(R.drawable.img_takauba);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 1 && nArm == 5 && nLeg == 2) {
			imageView.setImageResource(R.drawable.img_takautar);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 1 && nArm == 5 && nLeg == 3) {
			imageView.setImageResource(R.drawable.img_takauzo);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 1 && nArm == 5 && nLeg == 5) {
			imageView.setImageResource(R.drawable.img_takauta);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 1 && nArm == 3 && nLeg == 5) {
			imageView.setImageResource(R.drawable.img_takagorita);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 1 && nArm == 1 && nLeg == 2) {
			imageView.setImageResource(R.drawable.img_takatorata);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 1 && nArm == 1 && nLeg == 4) {
			imageView.setImageResource(R.drawable.img_takatoradol);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 1 && nArm == 1 && nLeg == 5) {
			imageView.setImageResource(R.drawable.img_takatoratako);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 1 && nArm == 2 && nLeg == 2) {
			imageView.setImageResource(R.drawable.img_takakirita);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 2 && nArm == 1 && nLeg == 1) {
			imageView.setImageResource(R.drawable.img_gatatoraba);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 3 && nArm == 3 && nLeg == 5) {
			imageView.setImageResource(R.drawable.img_lagorita);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 3 && nArm == 1 && nLeg == 1) {
			imageView.setImageResource(R.drawable.img_latoraba);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 3 && nArm == 1 && nLeg == 3) {
			imageView.setImageResource(R.drawable.img_latorazo);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 3 && nArm == 2 && nLeg == 1) {
			imageView.setImageResource(R.drawable.img_lakiriba);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 3 && nArm == 2 && nLeg == 2) {
			imageView.setImageResource(R.drawable.img_lakiritar);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 3 && nArm == 5 && nLeg == 1) {
			imageView.setImageResource(R.drawable.img_lauba);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 4 && nArm == 3 && nLeg == 2) {
			imageView.setImageResource(R.drawable.img_sagorietar);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 4 && nArm == 4 && nLeg == 3) {
			imageView.setImageResource(R.drawable.img_sajazo);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 4 && nArm == 5 && nLeg == 1) {
			imageView.setImageResource(R.drawable.img_sauba);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 5 && nArm == 1 && nLeg == 2) {
			imageView.setImageResource(R.drawable.img_shatorartar);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 5 && nArm == 3 && nLeg == 2) {
			imageView.setImageResource(R.drawable.img_shagorietar);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 5 && nArm == 4 && nLeg == 2) {
			imageView.setImageResource(R.drawable.img_shajartar);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 5 && nArm == 3 && nLeg == 5) {
			imageView.setImageResource(R.drawable.img_shagorita);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		else if (nHead == 5 && nArm == 5 && nLeg == 1) {
			imageView.setImageResource(R.drawable.img_shauba);
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
			bCombo = false;
		}
		// それ以外：画像なしで音声のみ
		else {
			// No image and no dialog, though notCombo still plays the medal sounds and
			// subspecies_change.
			bCombo = false;
		}
		
		// The dialog closes only when the combination sound ends, and the same callback ends the
		// scan by clearing bPlaying.
		if(bCombo){
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
	
			mp.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// 再生終了時の処理
					m_AnimDlg.dismiss();
					bPlaying = false;
					doScan(false);

				}
			});
		}else{
			//不成立だったら個別処理へ移行
			nSoundHead = head_medal_se[nHead - 1];
			nSoundArm = arm_medal_se[nArm - 1];
			nSoundLegs = leg_medal_se[nLeg - 1];
			notCombo(0);
		
		}
		
		

	}
	
	/**
	 * 不成立の場合のセリフ
	 * @param index 直前に再生した音声の番号（最初は0）
	 */
	private void notCombo(int index){
		// Each call plays one step: m_index 1 is the head sound, 2 the arm, 3 the legs, 4
		// subspecies_change, and at 5 the dialog closes and the scan ends. doCombo starts the
		// chain with notCombo(0).
		m_index = index + 1;
		
		// The finished previous player is released before mp takes the next sound.
		if(mp != null){
			mp.stop();
			mp.release();
			mp = null;
		}
		switch (m_index) {
		case 1:
			mp = MediaPlayer.create(this, nSoundHead);
			break;
		case 2:
			mp = MediaPlayer.create(this, nSoundArm);
			break;
		case 3:
			mp = MediaPlayer.create(this, nSoundLegs);
			break;
		case 4:
			mp = MediaPlayer.create(this, R.raw.subspecies_change);
			break;
		default:
			// mp is null here, so no completion callback is set and the chain stops.
			m_AnimDlg.dismiss();
			bPlaying = false;
			doScan(false);
			break;
		}
		if(mp != null){
			mp.start();
			
			// The callback reads the m_index field when playback ends and passes it on, which
			// moves the chain to the next step.
			mp.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// 再生終了時の処理
					if (m_index != 5) {
						notCombo(m_index);
					}
				}
			});
		
		
		}
	}
	
	/**
	 * 変身後のスキャニングチャージ音
	 */
	private void doScaningCharge(){
		// Same position lookup as in doCombo.
		int nHead = 0;
		// 番号を控える
		for (int i = 0; i < head_medal.length; i++) {
			if (head_medal[i] == selectHead) {
				nHead = i + 1;
				break;
			}
		}

		int nArm = 0;
		for (int i = 0; i < arm_medal.length; i++) {
			if (arm_medal[i] == selectArm) {
				nArm = i + 1;
				break;
			}
		}
		int nLeg = 0;
		for (int i = 0; i < leg_medal.length; i++) {
			if (leg_medal[i] == selectLeg) {
				nLeg = i + 1;
				break;
			}
		}
		
		// Nine full combinations get a charge sound, and both tajadoru variants share one. 1/8/8
		// and the super set 9/9/9 are silent, and any other set leaves mp null, as doHenshin left
		// it.
		if (nHead == 1 && nArm == 1 && nLeg == 1) {
			mp = MediaPlayer.create(this, R.raw.scaningcharge_tatoba);
			mp.start();
		}
		else if (nHead == 2 && nArm == 2 && nLeg == 1) {
			mp = MediaPlayer.create(this, R.raw.scaningcharge_gatakiriba);
			mp.start();
		}
		else if (nHead == 3 && nArm == 1 && nLeg == 2) {
			mp = MediaPlayer.create(this, R.raw.scaningcharge_latorata);
			mp.start();
		}
		else if (nHead == 4 && nArm == 3 && nLeg == 3) {
			mp = MediaPlayer.create(this, R.raw.scaningcharge_sagozo);
			mp.start();
		}
		else if (nHead == 5 && nArm == 5 && nLeg == 5) {
			mp = MediaPlayer.create(this, R.raw.scaningcharge_shauta);
			mp.start();
		}
		else if (nHead == 1 && nArm == 4 && nLeg == 4) {
			mp = MediaPlayer.create(this, R.raw.scaningcharge_tajadoru);
			mp.start();
		}
		else if (nHead == 8 && nArm == 4 && nLeg == 4) {
			mp = MediaPlayer.create(this, R.raw.scaningcharge_tajadoru);
			mp.start();
		}
		else if (nHead == 6 && nArm == 6 && nLeg == 6) {
			mp = MediaPlayer.create(this, R.raw.scaningcharge_putotira);
			mp.start();
		}
		else if (nHead == 7 && nArm == 7 && nLeg == 7) {
			mp = MediaPlayer.create(this, R.raw.scaningcharge_burakawani);
			mp.start();
		}
		// 音なし
		else if (nHead == 1 && nArm == 8 && nLeg == 8) {
			mp = null;
			bPlaying = false;
		}
		// スーパーメダル→音なし
		else if (nHead == 9 && nArm == 9 && nLeg == 9) {
			mp = null;
			bPlaying = false;
		}
		// With a sound, the scan ends when it finishes; without one, it ends at once.
		if(mp != null){
			mp.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// 再生終了時の処理
					bPlaying = false;
					doScan(false);

				}
			});		
		
		}else{
			bPlaying = false;
			doScan(false);
		}
	}

	/**
	 * onChangeMedal writes selectHead, selectArm and selectLeg as soon as a medal is tapped, so
	 * this dialog only decides whether to show those choices or roll them back.
	 */
	private void showMedalSelectDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.custom_dialog,
				findViewById(R.id.layout_root));
		// The choices before the dialog, put back when it is cancelled.
		final int[] before = { selectHead, selectArm, selectLeg };

		AlertDialog medalSelectDlg = new AlertDialog.Builder(this)
				.setTitle("オーメダルを選択")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK drops the earlier composite and puts the chosen medals into both the
						// tappable views and the b views.
						imgFenviLix2.setImageBitmap(bmp_driver2);
						imgMedal1.setImageResource(selectHead);
						imgMedal1b.setImageResource(selectHead);

						imgMedal2.setImageResource(selectArm);
						imgMedal2b.setImageResource(selectArm);

						imgMedal3.setImageResource(selectLeg);
						imgMedal3b.setImageResource(selectLeg);

						// A zero translate with fillAfter replaces the earlier drop, bringing the
						// b copies back to their starting spot.
						TranslateAnimation translate = new TranslateAnimation(0,
								0, 0, 0);
						translate.setFillAfter(true);

						// The b views become visible again, since setting the belt hid them.
						imgMedal1.setAlpha(255);
						imgMedal1.setClickable(true);
						imgMedal1b.startAnimation(translate);
						imgMedal1b.setAlpha(255);

						imgMedal2.setAlpha(255);
						imgMedal2.setClickable(true);
						imgMedal2b.startAnimation(translate);
						imgMedal2b.setAlpha(255);

						imgMedal3.setAlpha(255);
						imgMedal3.setClickable(true);
						imgMedal3b.startAnimation(translate);
						imgMedal3b.setAlpha(255);

						// All three medals must be tapped in again before the belt can be set.
						setMedal1 = false;
						setMedal2 = false;
						setMedal3 = false;
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							// Cancel, like the back key, closes the dialog and drops the
							// medals tapped in it.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						selectHead = before[0];
						selectArm = before[1];
						selectLeg = before[2];
					}
				}).setView(layout).create();

		medalSelectDlg.show();

	}

	// ダイアログ選択イベント
	// 連番のIDから先頭IDの値を引いて配列の添字にする
	public void onChangeMedal(View view) {
		// Plays the tapped medal's pooled sound and stores its drawable, indexed by ID offset:
		// head_medal3 - head_medal1 = 2 gives head03_lion. Heads 8 and 9, arm 9 and leg 9 share
		// the first medal's sound, as in the *_se arrays.
		switch (view.getId()) {
		case R.id.head_medal1: // タカ
		case R.id.head_medal8:
		case R.id.head_medal9:
			sp.play(se_head01_falcon, 1.0f, 1.0f, 0, 0, 1.0f);
			// head_medal1..9 have consecutive IDs, so head_medal9 maps to index 8.
			selectHead = head_medal[view.getId() - R.id.head_medal1];
			break;
		case R.id.head_medal2: // クワガタ
			sp.play(se_head02_stagbeetle, 1.0f, 1.0f, 0, 0, 1.0f);
			selectHead = head_medal[view.getId() - R.id.head_medal1];
			break;
		case R.id.head_medal3: // ライオン
			sp.play(se_head03_lion, 1.0f, 1.0f, 0, 0, 1.0f);
			selectHead = head_medal[view.getId() - R.id.head_medal1];
			break;
		case R.id.head_medal4: // サイ
			sp.play(se_head04_rhinoceros, 1.0f, 1.0f, 0, 0, 1.0f);
			selectHead = head_medal[view.getId() - R.id.head_medal1];
			break;
		case R.id.head_medal5: // シャチ
			sp.play(se_head05_orca, 1.0f, 1.0f, 0, 0, 1.0f);
			selectHead = head_medal[view.getId() - R.id.head_medal1];
			break;
		case R.id.head_medal6: // プテラ
			sp.play(se_head06_pteranodon, 1.0f, 1.0f, 0, 0, 1.0f);
			selectHead = head_medal[view.getId() - R.id.head_medal1];
			break;
		case R.id.head_medal7: // コブラ
			sp.play(se_head07_cobra, 1.0f, 1.0f, 0, 0, 1.0f);
			selectHead = head_medal[view.getId() - R.id.head_medal1];
			break;
		case R.id.arm_medal1: // トラ
		case R.id.arm_medal9:
			sp.play(se_arm01_tiger, 1.0f, 1.0f, 0, 0, 1.0f);
			// arm_medal1..9 are consecutive too; arm_medal9 maps to index 8.
			selectArm = arm_medal[view.getId() - R.id.arm_medal1];
			break;
		case R.id.arm_medal2: // カマキリ
			sp.play(se_arm02_mantis, 1.0f, 1.0f, 0, 0, 1.0f);
			selectArm = arm_medal[view.getId() - R.id.arm_medal1];
			break;
		case R.id.arm_medal3: // ゴリラ
			sp.play(se_arm03_gorilla, 1.0f, 1.0f, 0, 0, 1.0f);
			selectArm = arm_medal[view.getId() - R.id.arm_medal1];
			break;
		case R.id.arm_medal4: // クジャク
			sp.play(se_arm04_peacock, 1.0f, 1.0f, 0, 0, 1.0f);
			selectArm = arm_medal[view.getId() - R.id.arm_medal1];
			break;
		case R.id.arm_medal5: // ウナギ
			sp.play(se_arm05_eel, 1.0f, 1.0f, 0, 0, 1.0f);
			selectArm = arm_medal[view.getId() - R.id.arm_medal1];
			break;
		case R.id.arm_medal6: // トリケラトプス
			sp.play(se_arm06_triceratops, 1.0f, 1.0f, 0, 0, 1.0f);
			selectArm = arm_medal[view.getId() - R.id.arm_medal1];
			break;
		case R.id.arm_medal7: // カメ
			sp.play(se_arm07_turtle, 1.0f, 1.0f, 0, 0, 1.0f);
			selectArm = arm_medal[view.getId() - R.id.arm_medal1];
			break;
		case R.id.arm_medal8: // イマジン
			sp.play(se_arm08_imagine, 1.0f, 1.0f, 0, 0, 1.0f);
			selectArm = arm_medal[view.getId() - R.id.arm_medal1];
			break;
		case R.id.leg_medal1: // バッタ
		case R.id.leg_medal9:
			sp.play(se_legs01_grasshopper, 1.0f, 1.0f, 0, 0, 1.0f);
			// So are leg_medal1..9; leg_medal9 maps to index 8.
			selectLeg = leg_medal[view.getId() - R.id.leg_medal1];
			break;
		case R.id.leg_medal2: // チーター
			sp.play(se_legs02_cheetah, 1.0f, 1.0f, 0, 0, 1.0f);
			selectLeg = leg_medal[view.getId() - R.id.leg_medal1];
			break;
		case R.id.leg_medal3: // ゾウ
			sp.play(se_legs03_elephant, 1.0f, 1.0f, 0, 0, 1.0f);
			selectLeg = leg_medal[view.getId() - R.id.leg_medal1];
			break;
		case R.id.leg_medal4: // コンドル
			sp.play(se_legs04_condor, 1.0f, 1.0f, 0, 0, 1.0f);
			selectLeg = leg_medal[view.getId() - R.id.leg_medal1];
			break;
		case R.id.leg_medal5: // タコ
			sp.play(se_legs05_octopus, 1.0f, 1.0f, 0, 0, 1.0f);
			selectLeg = leg_medal[view.getId() - R.id.leg_medal1];
			break;
		case R.id.leg_medal6: // ティラノサウルス
			sp.play(se_legs06_tyrannosaurus, 1.0f, 1.0f, 0, 0, 1.0f);
			selectLeg = leg_medal[view.getId() - R.id.leg_medal1];
			break;
		case R.id.leg_medal7: // ワニ
			sp.play(se_legs07_crocodile, 1.0f, 1.0f, 0, 0, 1.0f);
			selectLeg = leg_medal[view.getId() - R.id.leg_medal1];
			break;
		case R.id.leg_medal8: // ショッカー
			sp.play(se_legs08_shocker, 1.0f, 1.0f, 0, 0, 1.0f);
			selectLeg = leg_medal[view.getId() - R.id.leg_medal1];
			break;
		}
	}

	/**
	 * Required by SensorEventListener; accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is x-axis acceleration in m/s², so above 15 means a sharp sideways shake, well
		// beyond gravity's 9.8. Repeated events within one shake are absorbed by doHenshin's
		// bPlaying check.
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			if(event.values[0] > 15){
				doHenshin();
			}
		}
	}
	
	/**
	 * bPlaying stays true until the scan's last sound ends, in a callback of the super path,
	 * doCombo, notCombo or doScaningCharge, or until onStop.
	 */
	private void doHenshin(){
		if(!bPlaying){
			bPlaying = true;
			doScan(true);
			// The earlier scan's players have ended; they are released before this scan replaces
			// them.
			if(mp != null){
				mp.release();
				mp = null;
			}
			if(mp_change != null){
				mp_change.release();
				mp_change = null;
			}
			
			// The first scan after setting stops the scan loop and opens a fresh effect dialog.
			if(!bChanged){
				if(mp_scaning != null){
					mp_scaning.stop();
					mp_scaning.release();
					mp_scaning = null;
				}			
				m_AnimDlg = new Dialog(this, R.style.DialogEffect);
				m_AnimDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				//スーパーコンボの場合
				if(selectHead == R.drawable.head08_superfalcon &&
						selectArm == R.drawable.arm09_supertiger && 
						selectLeg == R.drawable.legs09_supergrasshopper){
							// Super medals in all three slots skip doCombo and play their own
							// sound and image.
							mp = MediaPlayer.create(this, R.raw.change_supertatoba);
							mp.start();
							
							ImageView imageView = new ImageView(this);
							imageView.setImageResource(R.drawable.img_supertatoba);
							m_AnimDlg.setContentView(imageView);
							m_AnimDlg.show();	
							
							mp.setOnCompletionListener(new OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									// 再生終了時の処理
									m_AnimDlg.dismiss();
									bPlaying = false;
									doScan(false);	
								}
							});				
				}else{
					// Otherwise the change sound plays first, and doCombo picks the image and
					// sounds when it ends.
					mp_change = MediaPlayer.create(this, R.raw.change);
					mp_change.start();
					mp_change.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							// 再生終了時の処理
							doCombo();
						}
					});
				}		
				
				// Later scans take the else branch until a release or onStop clears this.
				bChanged = true;		
				
			}else{
		
				// Later scans replay the change sound and then the charge sound, without showing
				// the dialog.
				mp_change = MediaPlayer.create(this, R.raw.change);
				mp_change.start();
				mp_change.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// 再生終了時の処理
						doScaningCharge();
					}
				});
			}
		}
	}

	
	@Override
	protected void onStop() {
		super.onStop();

		// 画面が見えなくなったら音を止める
		if(mp != null){
			// Each player is stopped, released and nulled, so every later null check skips it.
			mp.stop();
			mp.release();
			mp = null;
		}
		if(mp_standby != null){
			mp_standby.stop();
			mp_standby.release();
			mp_standby = null;
		}
		
		if(mp_scaning != null){
			mp_scaning.stop();
			mp_scaning.release();
			mp_scaning = null;
		}	
		if(mp_change != null){
			mp_change.stop();
			mp_change.release();
			mp_change = null;
		}		
		// A stopped sound never completes, so its effect dialog is closed here.
		if(m_AnimDlg != null){
			m_AnimDlg.dismiss();
		}
		// No shakes are read while the screen is away; onRestart listens again.
		manager.unregisterListener(this);
		// The next scan after returning plays the transformation again, while the released scan
		// loop is not restarted.
		bChanged = false;
		// A sound stopped here never completes, so nothing else would clear this.
		bPlaying = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The belt is still set: shakes scan again, as before onStop.
		List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (bDriverSet && sensors.size() > 0) {
			manager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_UI);
		}
	}

	

}
