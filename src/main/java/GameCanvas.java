/*
 * Runs a 176x208 side-scrolling fighting game on a full-screen canvas. One thread loops over a
 * byte state machine (logo and loading, menu, pause, help, stage load, play, retry, next
 * sub-stage) and draws each frame into an off-screen buffer. paint copies that buffer to the
 * screen and adds text overlays for the current state. Key events arrive on the UI thread and only
 * set shared fields (state, selectedIndex, pendingAction, pendingKey, actionPending, starHeld),
 * which the loop reads on its next pass. A second thread runs enemy decisions while aiEnabled is
 * set, touching enemies, player and the item arrays without locking. Progress is a single byte,
 * the stage index, kept in record 1 of the "save" record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable so the constructor can start a thread on run(), and that thread owns the
 * state machine and every draw into backBuffer.
 */
public class GameCanvas extends FullCanvas implements
Runnable {
	/**
	 * Values of state; run() dispatches on them and paint() picks its overlay by them.
	 * loadMenuImages also sets state to -1 for a while, so that neither of them matches any case
	 * during loading.
	 */
	private static final byte STATE_LOAD = 0;
	private static final byte STATE_MENU = 1;
	private static final byte STATE_PAUSE = 2;
	private static final byte STATE_HELP = 3;
	private static final byte STATE_STAGE_LOAD = 5;
	private static final byte STATE_PLAY = 6;
	private static final byte STATE_RETRY = 7;
	private static final byte STATE_NEXT_STAGE = 8;

	public static final byte MAX_SPEED = 40;
	public static final byte JUMP_SPEED = 30;

	/**
	 * Codes stored in pendingAction and pendingKey. The negative ones are compared directly with
	 * the raw keyCode of the direction and fire keys, and the positive ones are the character
	 * codes of '0', '*' and '#', which keyPressed receives as key codes.
	 */
	private static final byte ACTION_NONE = 0;
	private static final byte KEY_UP = -1;
	private static final byte KEY_DOWN = -2;
	private static final byte KEY_LEFT = -3;
	private static final byte KEY_RIGHT = -4;
	private static final byte KEY_FIRE = -5;
	private static final byte KEY_NUM0 = 48;
	private static final byte KEY_STAR = 42;
	private static final byte KEY_POUND = 35;
	private MainMid midlet;
	/**
	 * Set once in the constructor; every layout coordinate in this class is derived from these two
	 * values.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * All frame drawing goes here through bufferGraphics; paint only copies the finished image
	 * out.
	 */
	private Image backBuffer;
	private Image stageImage;
	private Graphics bufferGraphics;
	private RecordStore recordStore;
	private Hero player;
	private Enemy[] enemies;
	private Image[] menuImages;
	/**
	 * Shared cursor: the row in the menu and the pause screen, and the page number (0 to 2)
	 * on the help screen.
	 */
	private byte selectedIndex;
	private byte state;
	/**
	 * Read back only by the right soft key on the help screen, which returns to whichever state
	 * opened help.
	 */
	private byte previousState;
	
	/**
	 * Frame pacing factor: runGameFrame aims for 80 * (4 - difficulty) ms per frame, so the fixed
	 * value 3 gives 80 ms.
	 */
	private byte difficulty;
	/**
	 * Gate for AiThread. Set when play starts or resumes, and cleared before the game pauses,
	 * retries or moves to another stage.
	 */
	private boolean aiEnabled;
	private byte stageIndex;
	private byte subStage;
	private Image passImage;
	private Image bloodSlotImage;
	/**
	 * Set to 5 by loadStage; the sub-stage at index subStageCount - 1 spawns a single enemy.
	 */
	private int subStageCount;
	
	private Image numberImage;
	/**
	 * One row per sub-stage, indexed by subStage, listing the enemy types that may spawn there.
	 */
	private byte[][] spawnTable;
	/**
	 * One-shot input from the latest key press. keyReleased clears it, and handlePlayerInput
	 * clears it once it has acted on a non-zero value.
	 */
	private byte pendingAction;
	/**
	 * Key buffered while the hero's animation is still running; handlePlayerInput uses it once the
	 * animation is done, which is how attack combos chain.
	 */
	private byte pendingKey;
	/**
	 * True while a direction or fire key is held; keyReleased is the only place that clears it, so
	 * continued walking relies on it and not on pendingAction.
	 */
	private boolean actionPending;
	/**
	 * Set by '*' so that the next fire the hero performs becomes action 10 instead of a normal
	 * attack.
	 */
	private boolean starHeld = false;
	/**
	 * Length of enemies; sortDrawOrder also uses this value as the player's index.
	 */
	private byte enemyCount;
	private boolean hasSave = false;
	private Font font;
	/**
	 * Time of the last accepted key in play, used to drop repeats closer than 5 ms.
	 */
	private long lastKeyTime = System.currentTimeMillis();
	/**
	 * Fixed pool of four dropped items held in the parallel arrays below; slot i is free when
	 * itemActive[i] is false.
	 */
	private byte itemSlotCount = 4;
	private byte[] itemKinds = new byte[itemSlotCount];
	private int[] itemX = new int[itemSlotCount];
	private int[] itemY = new int[itemSlotCount];
	private int[] itemTimer = new int[itemSlotCount];
	private boolean[] itemActive = { false, false, false, false };
	private Image[] itemImages = new Image[itemSlotCount];
	/**
	 * Single counter shared by every caller of advanceAnimFrame, so blinking and bobbing on
	 * different screens all step the same value.
	 */
	private byte animCounter = 0;
	private Random random = new Random();

	public GameCanvas(MainMid midlet) {

		this.midlet = midlet;
		screenWidth = 176;
		screenHeight = 208;
		this.backBuffer = Image.createImage(screenWidth, screenHeight);
		bufferGraphics = backBuffer.getGraphics();
		player = new Hero();
		difficulty = 3;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		state = STATE_LOAD;
		previousState = state;
		// The main loop starts in STATE_LOAD, so the buffer, hero and font must already exist
		// before this call.
		new Thread(this).start();
		aiEnabled = false;
		// The AI thread idles in 500 ms sleeps until aiEnabled becomes true.
		new Thread(new AiThread()).start();
	}

	/**
	 * Draws the buffer first and then overlays that exist only on screen, never in backBuffer. The
	 * loop thread can change state between frames, so each overlay follows whatever state holds at
	 * paint time.
	 */
	public void paint(Graphics g) {
		g.setFont(this.font);
		g.drawImage(backBuffer, 0, 0, 0);

		switch (state) {

		case STATE_MENU:
		case STATE_PAUSE:
			g.setColor(255, 255, 255);
			g.drawString("选择", 0, 196, 0);
			break;
		case STATE_HELP:
			// The help panel is inset 28 px left and right and 24 px top and bottom. selectedIndex
			// picks a page of 8 lines: page 2 shows texts[16] to texts[19] because min(24, 20) =
			// 20, and the y value (i % 8) * 20 starts every page at the top.
			g.translate(28, 24);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth - 56, screenHeight - 48);
			final String texts[] = { "    操作方式", "方向键和数字键２、", "４、６、８控制人物",
					"移动，５键为攻击，", "０键为跳跃，＊键必", "杀攻击，＃键拣取物",
					"品和敌人掉落的武器", "。连续按两次方向键", "为奔跑。          ",
					"    公司介绍", "示例软件", "开发工作室", "客服电话：", "000-00000000",
					"E-MAIL：", "support@mail.example", "    项目小组", "策划：张三", "美术：李四",
					"程序：赵六" };
			g.setColor(0, 228, 108);
			for (int i = 8 * selectedIndex; i < Math.min(8 * (selectedIndex + 1), texts.length); i++) {
				g.drawString(texts[i], 6, (i % 8) * 20, 0);
			}
			g.translate(-28, -24);
			// Up and down arrows appear only when a page exists in that direction, matching the 0
			// to 2 range that moveSelection allows for help.
			if (selectedIndex != 0) {
				g.drawImage(menuImages[5], (screenWidth / 2), 19,
						Graphics.VCENTER | Graphics.HCENTER);
			}
			if (selectedIndex != 2) {
				g.drawImage(menuImages[6], (screenWidth / 2),
						(screenHeight - 24) + 5, Graphics.VCENTER
								| Graphics.HCENTER);
			}
			g.setColor(255, 255, 255);
			g.drawString("返回", 152, 196, 0);
			break;
		case STATE_STAGE_LOAD:
			g.drawImage(stageImage, 0, 0, 0);
			// advanceAnimFrame(3) returns 0 on one call in three, so the stage caption blinks
			// while loadStage flushes its ten frames.
			if (advanceAnimFrame((byte) 3) != 0) {
				g.setColor(255, 255, 255);
				g
						.drawString("第" + (stageIndex + 1) + "关",
								(screenWidth - 40) / 2,
								(screenHeight - 20) / 2, 0);
			}
			break;
		case STATE_PLAY:
			// 2: 当前子关卡已通过
			if (player.blockState == Hero.STATE_SUBSTAGE_PASSED) {
				// Both branches fill the whole screen while blockState is 2, and stageIndex
				// decides which banner text is shown.
				if (stageIndex > 7) {
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(255, 255, 255);
					g.drawString("恭喜！！", (screenWidth - 65) / 2,
							(screenHeight - 20) / 2, 0);
				} else {
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(255, 255, 255);
					g.drawString("过关！！", (screenWidth - 65) / 2,
							(screenHeight - 20) / 2, 0);
				}
			} else {
				g.setColor(255, 255, 255);
				g.drawString("菜单", 0, 196, 0);
			}
			break;

		case STATE_RETRY:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0, 228, 108);
			g.drawString("再来一次？", (screenWidth - 60) / 2, (screenHeight - 12) / 2, 0);
			g.setColor(255, 255, 255);
			g.drawString("是", 0, 196, 0);
			g.drawString("否", 164, 196, 0);
			break;
		}
	}

	/**
	 * Moves the cursor on up/'2' and down/'8'. The menu has four rows with a save and three
	 * without, and the other screens have three. Menus wrap around, while help stops at the ends.
	 * For example, in a menu with no save, pressing up at row 0 goes to row 2, but on help page 0
	 * it stays at 0.
	 */
	private void moveSelection(int command) {
		int lastItem = 0;
		switch (state) {
		case STATE_PAUSE:
		case STATE_HELP:
			lastItem = 2;
			break;
		case STATE_MENU:
			lastItem = hasSave ? 3 : 2;
			break;
		}
		switch (command) {
		case KEY_UP:
		case '2':
			selectedIndex--;
			if (selectedIndex < 0) {
				if (state == STATE_HELP) {
					selectedIndex = 0;
				} else {
					selectedIndex = (byte) lastItem;
				}
			}
			break;
		case KEY_DOWN:
		case '8':
			selectedIndex++;
			if (selectedIndex > lastItem) {
				if (state == STATE_HELP) {
					selectedIndex = (byte) lastItem;
				} else {
					selectedIndex = 0;
				}
			}
			break;
		}
	}

	/**
	 * Turns a key pressed during play into input for handlePlayerInput. If the hero's animation is
	 * done, the key becomes pendingAction straight away. Otherwise most keys are buffered in
	 * pendingKey until the animation ends.
	 */
	private void queueGameKey(int keyCode) {
		long currentTime = System.currentTimeMillis();
		// Key events arriving within 5 ms of the last accepted one are ignored, and they do not
		// move lastKeyTime.
		if (currentTime - lastKeyTime <= 5L) {
			return;
		}
		lastKeyTime = currentTime;
		if (player.animationDone) {
			switch (keyCode) {
			case KEY_UP:
			case '2':
				actionPending = true;
				pendingAction = KEY_UP;
				break;
			case KEY_LEFT:
			case '4':
				actionPending = true;
				pendingAction = KEY_LEFT;
				break;
			case KEY_RIGHT:
			case '6':
				actionPending = true;
				pendingAction = KEY_RIGHT;
				break;
			case KEY_DOWN:
			case '8':
				actionPending = true;
				pendingAction = KEY_DOWN;
				break;
			case KEY_POUND:
				pendingAction = KEY_POUND;
				break;
			case KEY_FIRE:
			case '5':
				actionPending = true;
				pendingAction = KEY_FIRE;
				break;
			// '*' queues a normal fire but also sets starHeld, so handlePlayerInput turns it into
			// action 10.
			case KEY_STAR:
				starHeld = true;
				actionPending = true;
				pendingAction = KEY_FIRE;
				break;
			case KEY_NUM0:
				pendingAction = KEY_NUM0;
				break;
			default:
				pendingAction = 0;
				break;
			}
		} else {
			// Fire keys pressed during one of the listed actions wait in pendingKey so they can
			// continue the combo. In any other running action they set pendingAction, so the
			// attack can interrupt the current move.
			if ((keyCode == KEY_FIRE) || (keyCode == '5')
					|| (keyCode == KEY_STAR)) {
				if (keyCode == KEY_STAR) {
					starHeld = true;
				}
				// 攻击动作进行中时，把攻击键留到动作结束后处理
				if (player.action == Hero.ACTION_ATTACK_LOW
						|| player.action == Hero.ACTION_ATTACK_MID
						|| player.action == Hero.ACTION_ATTACK_HIGH
						|| player.action == Hero.ACTION_ARMED_ATTACK
						|| player.action == Hero.ACTION_JUMP_ATTACK
						|| player.action == Hero.ACTION_RUN_ATTACK
						|| player.action == Hero.ACTION_CLIMB_UP
						|| player.action == Hero.ACTION_CLIMB_DOWN
						|| player.action == Hero.ACTION_SPECIAL) {
					pendingKey = KEY_FIRE;
				} else {
					actionPending = true;
					pendingAction = KEY_FIRE;
				}
				return;
			}
			// Pressing the key that matches the hero's facing (left for 0, right for 1) while
			// action 0 runs is passed on at once, and handlePlayerInput turns it into action 1.
			if ((player.action == Hero.ACTION_WALK) && (player.facing == 0)
					&& ((keyCode == KEY_LEFT) || (keyCode == '4'))) {
				actionPending = true;
				pendingAction = KEY_LEFT;
			} else if ((player.action == Hero.ACTION_WALK) && (player.facing == 1)
					&& ((keyCode == KEY_RIGHT) || (keyCode == '6'))) {
				actionPending = true;
				pendingAction = KEY_RIGHT;
			} else {
				switch (keyCode) {
				case KEY_UP:
				case '2':
					pendingKey = KEY_UP;
					break;
				case KEY_LEFT:
				case '4':
					pendingKey = KEY_LEFT;
					break;
				case KEY_RIGHT:
				case '6':
					pendingKey = KEY_RIGHT;
					break;
				case KEY_DOWN:
				case '8':
					pendingKey = KEY_DOWN;
					break;
				// '#' sets pendingAction even mid-animation, unlike the other keys in this switch.
				case KEY_POUND:
					pendingAction = KEY_POUND;
					break;
				case KEY_NUM0:
					pendingKey = KEY_NUM0;
					break;
				default:
					pendingKey = 0;
					break;
				}
			}
		}
	}

	/**
	 * The -6 block returns, so the left soft key and the menu's select keys never reach
	 * moveSelection. On the retry screen, fire and 5 are not select keys, so only -6 restarts
	 * there.
	 */
	protected void keyPressed(int keyCode) {
		// -6: 左软键；菜单中确认键和5键也作为选择
		if ((keyCode == -6)
				|| (((state == STATE_MENU) || (state == STATE_PAUSE)) && ((keyCode == KEY_FIRE) || (keyCode == '5')))) {
			switch (state) {
			case STATE_RETRY:
				//重试开始
				if (keyCode == -6) {
					loadProgress("save");
					subStage = 0;
					player.lives = 3;
					previousState = state;
					state = STATE_STAGE_LOAD;
				}
				break;
			case STATE_MENU:
				// Without a save the "continue" row is not shown, so the row number is shifted by
				// one. For example, row 0 with no save becomes menuItem 1, which starts a new game
				// from stage 0.
				int menuItem = selectedIndex;
				if (!hasSave) {
					menuItem = menuItem + 1;
				}
				switch (menuItem) {
				case 0:
					loadProgress("save");
					subStage = 0;
					// player.lives starts at 3, runGameFrame
					// subtracts one per death, and drawHud shows it minus one.
					player.lives = 3;
					previousState = state;
					state = STATE_STAGE_LOAD;
					break;
				case 1:
					stageIndex = 0;
					subStage = 0;
					player.lives = 3;
					previousState = state;
					state = STATE_STAGE_LOAD;
					break;
				case 2:
					selectedIndex = 0;
					previousState = state;
					state = STATE_HELP;
					break;
				case 3:
					midlet.exit();
					break;
				}
				break;
			case STATE_PAUSE:
				switch (selectedIndex) {
				case 0:
					// Resuming play drops the pause-menu images to free memory, since play draws
					// none of them.
					menuImages = null;
					System.gc();
					previousState = state;
					state = STATE_PLAY;
					aiEnabled = true;
					break;
				case 1:
					selectedIndex = 0;
					previousState = state;
					state = STATE_HELP;
					break;
				case 2:
					selectedIndex = 0;
					hasSave = hasSaveData("save");
					loadMenuImages();
					previousState = state;
					state = STATE_MENU;
					break;
				}
				break;
			case STATE_PLAY:
				// Stops the AI and waits 500 ms before showing the pause screen, so the enemy
				// thread is more likely to be between passes.
				aiEnabled = false;
				sleep(500);
				selectedIndex = 0;
				loadPauseImages();
				previousState = state;
				state = STATE_PAUSE;
				break;
			}
			return;
		}
		// -7: 右软键
		if (keyCode == -7) {
			switch (state) {
			case STATE_HELP:
				selectedIndex = 0;
				state = previousState;
				previousState = STATE_HELP;
				break;
			case STATE_RETRY:
				selectedIndex = 0;
				hasSave = hasSaveData("save");
				loadMenuImages();
				previousState = state;
				state = STATE_MENU;
				break;
			}
		}
		switch (state) {
		case STATE_PLAY:
			queueGameKey(keyCode);
			break;
		case STATE_MENU:
		case STATE_PAUSE:
		case STATE_HELP:
			moveSelection(keyCode);
			break;
		}
	}

	/**
	 * Any release clears held input, but pendingKey survives, so a buffered key still takes effect
	 * after the animation ends.
	 */
	protected void keyReleased(int keyCode) {
		pendingAction = 0;
		actionPending = false;
	}

	/**
	 * Exceptions from a state handler are only logged, so one failing frame never ends the loop.
	 * Play paces itself in runGameFrame, while every other state adds a 100 ms sleep per pass.
	 */
	public void run() {
		bufferGraphics.setFont(this.font);
		while (true) {
			try {
				switch (state) {
				case STATE_LOAD:
					startGame();
					break;
				case STATE_MENU:
					drawMenu();
					break;
				case STATE_PAUSE:
					drawPauseMenu();
					break;
				case STATE_HELP:
					drawHelpScreen();
					break;
				case STATE_PLAY:
					runGameFrame();
					break;
				case STATE_STAGE_LOAD:
					loadStage();
					break;
				case STATE_RETRY:
					drawRetryScreen();
					break;
				case STATE_NEXT_STAGE:
					prepareNextStage();
					break;
				}
			} catch (Exception e) {
				System.out.println("error in run() " + e);
			}
			System.gc();
			Thread.yield();
			if (state != STATE_PLAY) {
				sleep(100);
			}
		}
	}

	private void startGame() {
		showLogo();//显示标志
		drawLoadingScreen();//初始载入
		selectedIndex = 0;
		hasSave = hasSaveData("save");//判断是否有保存进程
		loadMenuImages();//载入菜单
		previousState = state;
		state = STATE_MENU;//跳转到STATE_MENU
	}

	//菜单绘图
	private void drawMenu() {
		// Menu rows draw label images 0 to 3; without a save, image 0 is skipped by shifting the
		// index by one.
		int offset = selectedIndex;
		if (!hasSave) {
			offset++;
		}
		drawStageBackground();
		bufferGraphics.drawImage(menuImages[7], (screenWidth / 2),
				(screenHeight * 3) / 4, Graphics.VCENTER
						| Graphics.HCENTER);
		bufferGraphics.drawImage(menuImages[offset], (screenWidth / 2),
				(screenHeight * 3) / 4, Graphics.VCENTER
						| Graphics.HCENTER);
		// frame alternates between 0 and 1, so the arrows bob 2 px away from the label every other
		// pass.
		byte frame = advanceAnimFrame((byte) 2);
		bufferGraphics.drawImage(menuImages[5], (screenWidth / 2),
				((screenHeight * 3) / 4) - 18 - frame * 2,
				Graphics.VCENTER | Graphics.HCENTER);
		bufferGraphics.drawImage(menuImages[6], (screenWidth / 2),
				((screenHeight * 3) / 4) + 18 + frame * 2,
				Graphics.VCENTER | Graphics.HCENTER);

		flushFrame();
	}

	/**
	 * Moves to the next sub-stage of the same stage without reloading the background. The last
	 * sub-stage gets a single enemy.
	 */
	private void prepareNextStage() {
		enemies = null;
		System.gc();
		Thread.yield();
		if (subStage == subStageCount - 1) {
			loadSingleEnemyStage();
		} else {
			loadStageEntities();
		}
		clearItems();
		previousState = state;
		state = STATE_PLAY;
		aiEnabled = true;
	}

	/**
	 * Frees the previous stage's images before loading the new background. stageIndex % 3 picks
	 * the file, so stages 0, 3 and 6 share one image, and stages 7 and above use the default spawn
	 * table.
	 */
	private void loadStage() {
		menuImages = null;
		enemies = null;
		stageImage = null;
		System.gc();
		Thread.yield();
		try {
			stageImage = Image.createImage("/stage" + stageIndex % 3
					+ ".png");
		} catch (Exception e) {
			System.out.println("create stage image Error " + e);
		}
		pendingKey = 0;
		pendingAction = ACTION_NONE;
		subStageCount = 5;
		spawnTable = null;
		switch (stageIndex) {
		case 0:
			spawnTable = new byte[][] { { 0 }, { 1 }, { 0 }, { 1 }, { 4 } };
			break;
		case 1:
			spawnTable = new byte[][] { { 0 }, { 2 }, { 0 }, { 2 }, { 5 } };
			break;
		case 2:
			spawnTable = new byte[][] { { 0 }, { 3 }, { 0 }, { 3 }, { 4 } };
			break;
		case 3:
			spawnTable = new byte[][] { { 1 }, { 2 }, { 1 }, { 2 }, { 5 } };
			break;
		case 4:
			spawnTable = new byte[][] { { 1 }, { 3 }, { 1 }, { 3 }, { 4 } };
			break;
		case 5:
			spawnTable = new byte[][] { { 0 }, { 2 }, { 1 }, { 2 }, { 5 } };
			break;
		case 6:
			spawnTable = new byte[][] { { 0 }, { 3 }, { 1 }, { 3 }, { 4 } };
			break;
		default:
			spawnTable = new byte[][] { { 1 }, { 2 }, { 1 }, { 3 }, { 5 } };
			break;
		}
		if (subStage == subStageCount - 1) {
			loadSingleEnemyStage();
		} else {
			loadStageEntities();
		}
		//画面效果
		for (int i = 0; i < 10; i++) {
			flushFrame();
			sleep(100);
		}
		clearItems();
		previousState = state;
		state = STATE_PLAY;
		aiEnabled = true;
	}

	//游戏循环
	private void runGameFrame() {
		try {
			// 1: 死亡
			if ((player.blockState == Hero.STATE_DEAD)
					&& (player.animationDone)) {
				// Runs only after the death animation finishes. One life is spent; if lives
				// remain, the hero is revived with full energy at the current spot.
				player.lives--;
				if (player.lives <= 0) {
					aiEnabled = false;
					sleep(500);
					previousState = state;
					state = STATE_RETRY;
				} else {
					player.energy = player.maxEnergy;
					player.blockState = Hero.STATE_PLAYING;
				}
				return;
			}
			// 2: 子关卡通过
			if (player.blockState == Hero.STATE_SUBSTAGE_PASSED) {
				aiEnabled = false;
				flushFrame();
				sleep(500);
				// The stage advances after its fifth sub-stage. After stage 7 the game returns to
				// the menu without saving; otherwise the new stage index is saved before loading.
				subStage = (byte) (subStage + 1);
				if (subStage < subStageCount) {
					previousState = state;
					state = STATE_NEXT_STAGE;
				} else {
					subStage = 0;
					stageIndex = (byte) (stageIndex + 1);
					if (stageIndex > 7) {
						flushFrame();
						sleep(2000);
						stageIndex = 0;
						hasSave = hasSaveData("save");
						loadMenuImages();
						previousState = state;
						state = STATE_MENU;
					} else {
						saveProgress("save");
						flushFrame();
						sleep(1000);
						previousState = state;
						state = STATE_STAGE_LOAD;
					}
				}
				return;
			}
			long before = System.currentTimeMillis();
			handlePlayerInput();
			// Actions 17 and 18 clear the hit flag set by checkPlayerHit or by a shot, so the hero
			// takes no damage while in them.
			if ((player.action == Hero.ACTION_CLIMB_UP)
					|| (player.action == Hero.ACTION_CLIMB_DOWN)) {
				player.hitPending = false;
			}
			// Each hit costs one energy point. At 0 the hero plays action 8, loses the weapon and
			// is marked dead; otherwise action 9 plays.
			if (player.hitPending) {
				player.energy--;
				if (player.energy <= 0) {
					player.performAction(Hero.ACTION_DIE);
					player.energy = 0;
					player.blockState = Hero.STATE_DEAD;
					player.armed = false;
				} else {
					player.performAction(Hero.ACTION_HURT);
				}
				player.hitPending = false;
			}
			// Pickup is checked on every frame of the action 21 animation, which '#' queues;
			// collectItems removes an item on the first match, so it is collected once.
			if ((player.action == Hero.ACTION_PICK_UP)
					&& (!player.animationDone)) {
				collectItems();
			}
			drawStageBackground();
			drawHud();
			drawItems();
			// Draws back to front by baseY, and the entry equal to enemyCount stands for the
			// player.
			byte[] order = sortDrawOrder();
			for (byte n = 0; n < this.enemyCount + 1; n = (byte) (n + 1)) {
				if (order[n] == this.enemyCount) {
					this.player.paint(this.bufferGraphics);
				} else {
					this.enemies[order[n]].updateAndDraw(this.bufferGraphics);
				}
			}
			SpriteSequence.paint(bufferGraphics);
			// 3: 敌人已清空，等待走出屏幕
			if (player.blockState == Hero.STATE_ENEMIES_CLEARED) {
				// The pass image shows on three frames in four, which makes it blink.
				if (advanceAnimFrame((byte) 4) > 0) {
					bufferGraphics.drawImage(passImage, screenWidth,
							screenHeight / 2, Graphics.TOP
									| Graphics.RIGHT);
				}
			}
			flushFrame();
			if ((!player.animationDone)
					&& ((player.action == Hero.ACTION_ATTACK_LOW)
							|| (player.action == Hero.ACTION_ATTACK_MID)
							|| (player.action == Hero.ACTION_ATTACK_HIGH)
							|| (player.action == Hero.ACTION_ARMED_ATTACK)
							|| (player.action == Hero.ACTION_JUMP_ATTACK)
							|| (player.action == Hero.ACTION_RUN_ATTACK) || (player.action == Hero.ACTION_SPECIAL))) {
				// Attack boxes are tested with the frame that was just drawn, so a hit lands on
				// the frame the player sees.
				applyPlayerAttack(player.frameIndex);
			}
			if (player.blockState != Hero.STATE_DEAD) {
				for (byte i = 0; i < this.enemyCount; i = (byte) (i + 1)) {
					// Enemies of type 3 skip melee handling; instead their shots hit when the
					// shot's x lies inside the player's frame box and its origin lane equals the
					// player's baseY. Shots that leave the screen are freed.
					if ((!this.enemies[i].frameDone)
							&& (this.enemies[i].currentAction == 1)
							&& (this.enemies[i].enemyType != 3)) {
						checkEnemyAttack(i);
					}
					if (this.enemies[i].enemyType == 3) {
						for (byte b = 0; b < this.enemies[i].shotCount; b = (byte) (b + 1)) {
							if (this.enemies[i].shotActive[b]) {
								int pLeft = this.player.posX
										- Hero.heroFrameTable[player.frameIndex][4];
								int pRight = pLeft
										+ Hero.heroFrameTable[player.frameIndex][2];
								if ((this.enemies[i].shotX[b] > pLeft)
										&& (this.enemies[i].shotX[b] < pRight)
										&& (this.enemies[i].shotOriginY[b] == this.player.baseY)) {

									this.player.hitPending = true;
									this.enemies[i].shotActive[b] = false;
								} else if ((this.enemies[i].shotX[b] < 0)
										|| (this.enemies[i].shotX[b] > screenWidth)) {

									this.enemies[i].shotActive[b] = false;
								}
							}
						}
					}
				}
			}
			// A sub-stage is cleared only when every enemy is in mode 1 and has finished its
			// animation. After that, walking past the right edge sets blockState to 2.
			if (this.player.blockState == Hero.STATE_PLAYING) {
				boolean allDead = true;
				for (byte i = 0; i < this.enemyCount; i = (byte) (i + 1)) {
					if ((this.enemies[i].mode != 1)
							|| (!this.enemies[i].frameDone)) {
						allDead = false;
						break;
					}
				}
				if (allDead) {
					this.player.blockState = Hero.STATE_ENEMIES_CLEARED;
				}
			} else if ((this.player.blockState == Hero.STATE_ENEMIES_CLEARED)
					&& (this.player.posX > screenWidth)) {
				this.player.blockState = Hero.STATE_SUBSTAGE_PASSED;
			}
			System.gc();
			Thread.yield();

			// Sleeps for whatever remains of the frame budget. For example, with difficulty 3 the
			// budget is 80 ms, so a frame that took 30 ms sleeps 50 ms; an overlong frame does not
			// sleep.
			int remaining = 80 * (4 - this.difficulty)
					- (int) (System.currentTimeMillis() - before);
			if (remaining > 0) {
				sleep(remaining);
			}
		} catch (Exception e) {
			System.out.println("Error in gameplay! " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Pause screen drawn over the current stage and HUD. Rows 0, 1 and 2 use images 0, 2 and 4,
	 * which together with 5, 6 and 7 are the images loadPauseImages loads.
	 */
	private void drawPauseMenu() {
		drawStageBackground();
		drawHud();
		bufferGraphics.drawImage(menuImages[7], (screenWidth / 2),
				(screenHeight / 2), Graphics.VCENTER
						| Graphics.HCENTER);
		int imageIndex;
		switch (selectedIndex) {
		case 0:
			imageIndex = 0;
			break;
		case 1:
			imageIndex = 2;
			break;
		default:
			imageIndex = 4;
		}
		bufferGraphics.drawImage(menuImages[imageIndex], (screenWidth / 2),
				(screenHeight / 2), Graphics.VCENTER
						| Graphics.HCENTER);
		byte frame = advanceAnimFrame((byte) 2);
		bufferGraphics.drawImage(menuImages[5], (screenWidth / 2),
				(screenHeight / 2) - 18 - frame * 2,
				Graphics.VCENTER | Graphics.HCENTER);
		bufferGraphics.drawImage(menuImages[6], (screenWidth / 2),
				(screenHeight / 2) + 18 + frame * 2, Graphics.VCENTER
						| Graphics.HCENTER);

		flushFrame();
	}

	/**
	 * Draws only the background; paint adds the text panel and the arrows.
	 */
	private void drawHelpScreen() {
		drawStageBackground();

		flushFrame();
	}

	/**
	 * paint covers the whole screen for the retry state, so only a repaint is needed here.
	 */
	private void drawRetryScreen() {

		flushFrame();
	}

	private void drawStageBackground() {
		bufferGraphics.drawImage(stageImage, 0, 0, 0);
	}

	/**
	 * The energy bar is 54 px at full: energy 15 of 30 gives 27 px. numberImage is a strip of 7 px
	 * cells viewed through a 7x7 clip. The second draw shifts the strip so cell (lives - 1) lands
	 * at x 8; for example, 3 lives places the strip at x -6, which shows cell 2.
	 */
	private void drawHud() {
		bufferGraphics.drawImage(bloodSlotImage, 0, 0, 0);
		bufferGraphics.setColor(244, 20, 20);
		bufferGraphics.fillRect(5, 3,
				(54 * player.energy) / player.maxEnergy, 6);
		bufferGraphics.setClip(0, 15, 7, 7);
		bufferGraphics.drawImage(numberImage, -63, 15, 0);
		bufferGraphics.setClip(8, 15, 7, 7);
		bufferGraphics.drawImage(numberImage, 8 - 7 * (player.lives - 1),
				15, 0);
		// Restores the full clip because later drawing in the frame assumes no clip.
		bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Bubble-sorts the baseY values in ascending order and moves the index array along with them.
	 * Strict > keeps ties in their original order, with the player last. For example, enemy baseY
	 * values 120 and 100 with the player at 110 give the order [1, 2, 0].
	 */
	private byte[] sortDrawOrder() {
		byte[] indexOrder = new byte[enemyCount + 1];
		int[] keys = new int[enemyCount + 1];
		for (byte i = 0; i < enemyCount; i = (byte) (i + 1)) {
			keys[i] = enemies[i].baseY;
			indexOrder[i] = i;
		}
		keys[enemyCount] = player.baseY;
		indexOrder[enemyCount] = enemyCount;
		for (byte i = 0; i <= enemyCount + 1 - 2; i = (byte) (i + 1)) {
			for (byte j = 0; j <= enemyCount + 1 - 2
					- i; j = (byte) (j + 1)) {
				if (keys[j] > keys[(j + 1)]) {

					int temp = keys[j];
					keys[j] = keys[(j + 1)];
					keys[(j + 1)] = temp;

					byte tempIdx = indexOrder[j];
					indexOrder[j] = indexOrder[(j + 1)];
					indexOrder[(j + 1)] = tempIdx;
				}
			}
		}
		return indexOrder;
	}

	/**
	 * Picks a hit box by animation frame. Armed frames 29 and 39 use the sword rectangle. Unarmed
	 * frames 25, 26, 28 and 39 use a 16x16 box centred on the sword point. Frames 30 to 33 mark
	 * every nearby enemy instead of testing a box.
	 */
	private void applyPlayerAttack(byte frame) {
		int lx = 0;
		int ly = 0;
		int rx = 0;
		int ry = 0;
		if (((frame == 29) || (frame == 39))
				&& (player.armed)) {
			lx = player.posX - player.hitOffsetX + player.swordOffsetX
					- player.swordPivotX;
			ly = player.posY - player.hitOffsetY + player.swordOffsetY
					- player.swordPivotY;
			rx = lx + player.swordWidth;
			ry = ly + player.swordHeight;
			checkAttackHitEnemies(lx, ly, rx, ry);
		} else if (((frame == 25)
				|| (frame == 26)
				|| (frame == 28) || (frame == 39))
				&& (!player.armed)) {
			lx = player.posX - player.hitOffsetX + player.swordOffsetX - 8;
			ly = player.posY - player.hitOffsetY + player.swordOffsetY - 8;
			rx = lx + 16;
			ry = ly + 16;
			checkAttackHitEnemies(lx, ly, rx, ry);
		} else if ((frame == 30) || (frame == 31)
				|| (frame == 32)
				|| (frame == 33)) {
			markEnemiesForAttack();
		}
	}

	/**
	 * Called each frame while an enemy's action 1 is running. It does nothing during the player's
	 * action 8 or 9 animation, so a hit is not taken again while those play. For imageIndex 6, the
	 * weapon box is stretched 20 px in the facing direction before it is tested.
	 */
	private void checkEnemyAttack(byte idx) {
		if (((player.action == Hero.ACTION_HURT) || (player.action == Hero.ACTION_DIE))
				&& (!player.animationDone)) {
			return;
		}
		if (enemies[idx].imageIndex == 6) {
			if (enemies[idx].facing == 0) {
				enemies[idx].weaponAbsX -= 20;
			} else {
				enemies[idx].weaponEndX += 20;
			}
		}
		checkPlayerHit(enemies[idx].weaponAbsX,
				enemies[idx].weaponAbsY, enemies[idx].weaponEndX,
				enemies[idx].weaponEndY);
	}

	//输入值
	private void handlePlayerInput() {
		//特殊情况
		if (player.blockState == Hero.STATE_DEAD) {
			return;
		}
		///////////正常状态////////////
		if (player.animationDone) {
			// Starts sprite effect 0 at the hero's position when action 2 or 7 has just finished.
			if ((player.action == Hero.ACTION_JUMP)
					|| (player.action == Hero.ACTION_JUMP_ATTACK)) {
				SpriteSequence.start(SpriteSequence.SEQUENCE_LANDING, player.facing,
						player.posX, player.posY);
			}
			switch (pendingAction) {
			case KEY_FIRE:
			case ACTION_NONE:
				if (pendingKey == KEY_FIRE) {
					if (starHeld) {
						player.performAction(Hero.ACTION_SPECIAL);
						starHeld = false;
					} else {
						// A buffered fire chains 3 into 4 into 5, repeats 13, and starts at 3 from
						// any other action.
						switch (player.action) {
						case Hero.ACTION_ATTACK_LOW:
							player.performAction(Hero.ACTION_ATTACK_MID);
							break;
						case Hero.ACTION_ATTACK_MID:
							player.performAction(Hero.ACTION_ATTACK_HIGH);
							break;
						case Hero.ACTION_ARMED_ATTACK:
							player.performAction(Hero.ACTION_ARMED_ATTACK);
							break;
						default:
							player.performAction(Hero.ACTION_ATTACK_LOW);
						}
					}
					pendingKey = ACTION_NONE;
				}
				else if (pendingAction == KEY_FIRE) {
					if (starHeld) {
						player.performAction(Hero.ACTION_SPECIAL);
						starHeld = false;
					}
					else if (player.armed) {
					player.performAction(Hero.ACTION_ARMED_ATTACK);
					} else {
						player.performAction(Hero.ACTION_ATTACK_LOW);
					}
				} else if (pendingKey != ACTION_NONE) {
					switch (pendingKey) {
					case KEY_RIGHT:
						if (player.facing == 0) {
							player.performAction(Hero.ACTION_TURN);
						} else {
							player.performAction(Hero.ACTION_WALK);
						}
						break;
					case KEY_LEFT:
						if (player.facing == 1) {
							player.performAction(Hero.ACTION_TURN);
						} else {
							player.performAction(Hero.ACTION_WALK);
						}
						break;
					case KEY_DOWN:
						player.performAction(Hero.ACTION_CLIMB_DOWN);
						break;
					case KEY_UP:
						player.performAction(Hero.ACTION_CLIMB_UP);
						break;
					case KEY_POUND:
						player.performAction(Hero.ACTION_PICK_UP);
						break;
					case KEY_NUM0:
						player.performAction(Hero.ACTION_JUMP);
						break;
					default:
						player.performAction(Hero.ACTION_NONE);
						break;
					}
					pendingKey = ACTION_NONE;
				} else if (actionPending) {
					// A key is still held, so movement actions 0, 16, 17 and 18 keep running; 16
					// continues as 0.
					switch (player.action) {
					case Hero.ACTION_WALK:
					case Hero.ACTION_TURN:
						player.performAction(Hero.ACTION_WALK);
						break;
					case Hero.ACTION_CLIMB_UP:
						player.performAction(Hero.ACTION_CLIMB_UP);
						break;
					case Hero.ACTION_CLIMB_DOWN:
						player.performAction(Hero.ACTION_CLIMB_DOWN);
						break;
					default:
						player.performAction(Hero.ACTION_NONE);
					}
				} else {
					player.performAction(Hero.ACTION_NONE);
				}
				break;
			case KEY_RIGHT:
				if (player.facing == 0) {
					player.performAction(Hero.ACTION_TURN);
				} else {
					player.performAction(Hero.ACTION_WALK);
				}
				break;
			case KEY_LEFT:
				if (player.facing == 1) {
					player.performAction(Hero.ACTION_TURN);
				} else {
					player.performAction(Hero.ACTION_WALK);
				}
				break;
			case KEY_DOWN:
				player.performAction(Hero.ACTION_CLIMB_DOWN);
				break;
			case KEY_UP:
				player.performAction(Hero.ACTION_CLIMB_UP);
				break;
			case KEY_POUND:
				player.performAction(Hero.ACTION_PICK_UP);
				break;
			case KEY_NUM0:
				player.performAction(Hero.ACTION_JUMP);
				break;
			default:
				player.performAction(Hero.ACTION_NONE);
			}
		} else if (((player.action == Hero.ACTION_WALK)
				&& (player.facing == 0) && (pendingAction == KEY_LEFT))
				|| ((player.action == Hero.ACTION_WALK)
						&& (player.facing == 1) && (pendingAction == KEY_RIGHT))) {
			player.performAction(Hero.ACTION_RUN);
		} else if (player.action == Hero.ACTION_RUN) {
			// Fire during action 1 gives action 6, except that a '*' press here only clears
			// starHeld.
			if (pendingAction == KEY_FIRE) {
				if (starHeld) {
					starHeld = false;
				} else {
					player.performAction(Hero.ACTION_RUN_ATTACK);
				}
			} else if (pendingKey != ACTION_NONE) {
				player.performAction(Hero.ACTION_NONE);
			}
		} else if (pendingAction == KEY_FIRE) {
			switch (player.action) {
			case Hero.ACTION_NONE:
			case Hero.ACTION_WALK:
			case Hero.ACTION_CLIMB_UP:
			case Hero.ACTION_CLIMB_DOWN:
				if (player.armed) {
					player.performAction(Hero.ACTION_ARMED_ATTACK);
				} else {
					player.performAction(Hero.ACTION_ATTACK_LOW);
				}
				break;
			case Hero.ACTION_JUMP:
				if (starHeld) {
					starHeld = false;
				} else {
					player.performAction(Hero.ACTION_JUMP_ATTACK);
				}
				break;
			}
		}
		// A non-zero pendingAction is consumed once; continued input while the key is held comes
		// only from actionPending.
		if (pendingAction != 0) {
			pendingKey = ACTION_NONE;
			pendingAction = ACTION_NONE;
		}
	}

	/**
	 * Runs on AiThread. Enemies hit since the last pass react first; enemies still mid-animation
	 * are skipped, and enemies more than 20 px off screen are sent back. Other enemies choose by
	 * distance and lane, and type 3 also uses random rolls. Each roll adds 1 to 10 and 11 to 20,
	 * so a sum above 22 is about a 36% chance and above 18 about 72%.
	 */
	private void updateEnemyAi() {

		for (byte i = 0; i < enemyCount; i = (byte) (i + 1)) {
			if (enemies[i].mode != 1) {
				if (enemies[i].hitKind > 0) {
					// A normal hit (hitKind 1) on an enemy whose health % 3 is not 1 pushes it
					// back 5 px in the player's facing direction. An area hit (hitKind 2), or
					// health % 3 equal to 1, turns it to face the player and plays action 2.
					if ((enemies[i].health % 3 != 1)
							&& (enemies[i].hitKind != 2)) {
						enemies[i].setAction((byte) -1);
						if (player.facing == 0) {
							enemies[i].posX -= 5;
						} else {
							enemies[i].posX += 5;
						}
					} else {
						if (enemies[i].posX < player.posX) {
							enemies[i].facing = 1;
						} else {
							enemies[i].facing = 0;
						}
						enemies[i].setAction((byte) 2);
					}
					// Each hit costs exactly one health whatever the attack. At 0 the enemy enters
					// mode 1, and types below 4 may drop an item at their position and lane.
					enemies[i].health -= 1;
					if (enemies[i].health <= 0) {
						enemies[i].health = 0;
						enemies[i].mode = 1;
						if (enemies[i].enemyType < 4) {
							spawnItem(enemies[i].posX, enemies[i].baseY);
						}
					}
					// hitKind is not a count: several hits between AI passes cost only
					// one health.
					enemies[i].hitKind = 0;
					continue;
				}
				if (!this.enemies[i].frameDone) {
					continue;
				}
				if (this.enemies[i].posX < -20) {
					if (this.enemies[i].facing == 0) {
						enemies[i].setAction((byte) 3);
					} else {
						enemies[i].setAction((byte) 0);
					}
					continue;
				}
				if (enemies[i].posX > screenWidth + 20) {
					if (enemies[i].facing == 1) {
						enemies[i].setAction((byte) 3);
					} else {
						enemies[i].setAction((byte) 0);
					}
				}
				else if (enemies[i].enemyType != 3) {
					if (isEnemyInRange(i)) {
						if (((enemies[i].facing == 0) && (enemies[i].posX
								- player.posX < 0))
								|| ((enemies[i].facing == 1) && (enemies[i].posX
										- player.posX > 0))) {
							enemies[i].setAction((byte) 3);
						} else if (canEnemyReach(i)) {
							enemies[i].setAction((byte) 1);
						} else {
							chooseEnemyMove(i);
						}
					} else if (randomInRange(1, 11) + randomInRange(11, 21) > 22) {
						chooseEnemyMove(i);
					} else {
						chooseRandomMove(i);
					}
				} else if (((enemies[i].facing == 0) && (enemies[i].posX
						- player.posX < 0))
						|| ((enemies[i].facing == 1) && (enemies[i].posX
								- player.posX > 0))) {
					enemies[i].setAction((byte) 3);
				} else if (enemies[i].baseY < player.baseY) {
					if (randomInRange(1, 11) + randomInRange(11, 21) > 22) {
						enemies[i].setAction((byte) 5);
					} else {
						chooseRandomMove(i);
					}
				} else if (enemies[i].baseY > player.baseY) {
					if (randomInRange(1, 11) + randomInRange(11, 21) > 22) {
						enemies[i].setAction((byte) 4);
					} else {
						chooseRandomMove(i);
					}
				} else if (enemies[i].baseY == player.baseY) {
					if (randomInRange(1, 11) + randomInRange(11, 21) > 18) {
						enemies[i].setAction((byte) 1);
					} else {
						chooseRandomMove(i);
					}
				} else {
					chooseRandomMove(i);
				}
			}
		}

		// Together with AiThread's 500 ms sleep, each enemy decides roughly every 800 ms.
		sleep(300);
	}

	/**
	 * True when the enemy is within 80 px horizontally and on the player's lane. For example, a
	 * player at x 100 and an enemy at x 170 in the same lane gives true.
	 */
	private boolean isEnemyInRange(byte idx) {
		int dx = 80;
		if (Math.abs(player.posX - enemies[idx].posX) > dx) {
			return false;
		}
		if (player.baseY != enemies[idx].baseY) {
			return false;
		}
		return true;
	}

	/**
	 * Shrinks the player's frame box by 5 px on each side. Melee enemies reach when their weapon
	 * span overlaps it horizontally. Type 3 reaches only on the same lane, more than 40 px away,
	 * and facing toward the player.
	 */
	private boolean canEnemyReach(byte idx) {
		int px = player.posX - Hero.heroFrameTable[player.frameIndex][4];
		int rightEdge = px + Hero.heroFrameTable[player.frameIndex][2];
		int bottomEdge = player.posY
				- Hero.heroFrameTable[player.frameIndex][5]
				+ Hero.heroFrameTable[player.frameIndex][3];
		
		px = px + 5;
		rightEdge = rightEdge - 5;
		if (enemies[idx].enemyType != 3) {
			if ((px > enemies[idx].weaponEndX)
					|| (enemies[idx].weaponAbsX > rightEdge)) {
				return false;
			}
			return true;
		}
		if (enemies[idx].baseY != player.baseY) {
			return false;
		}
		if (((enemies[idx].posX < player.posX - 40) && (enemies[idx].facing == 1))
				|| ((enemies[idx].posX > player.posX + 40) && (enemies[idx].facing == 0))) {
			return true;
		}
		return false;
	}

	/**
	 * Uses posY within 60 px instead of the lane test, so area attacks can reach enemies on nearby
	 * lanes.
	 */
	private boolean isEnemyNearby(byte idx) {
		int nearbyDist = 80;
		if (Math.abs(player.posX - enemies[idx].posX) > nearbyDist) {
			return false;
		}
		if (Math.abs(player.posY - enemies[idx].posY) > 60) {
			return false;
		}
		return true;
	}

	/**
	 * Inclusive rectangle overlap against the player's current frame. Columns 2 and 3 of
	 * heroFrameTable give the width and height, and columns 4 and 5 give the offsets from posX and
	 * posY.
	 */
	private void checkPlayerHit(int rx1, int ry1, int rx2, int ry2) {
		int pHitLeft = player.posX
				- Hero.heroFrameTable[player.frameIndex][4];
		int pHitRight = pHitLeft
				+ Hero.heroFrameTable[player.frameIndex][2];
		int pHitTop = player.posY
				- Hero.heroFrameTable[player.frameIndex][5];
		int pHitBottom = pHitTop
				+ Hero.heroFrameTable[player.frameIndex][3];
		if ((pHitLeft <= rx2) && (rx1 <= pHitRight) && (pHitTop <= ry2)
				&& (ry1 <= pHitBottom)) {
			player.hitPending = true;
		}
	}

	/**
	 * Enemies that are playing action 2, are already in mode 1, or are out of range are skipped.
	 * One swing can mark several enemies, and each hit starts effect 1 at the centre of the attack
	 * box.
	 */
	private void checkAttackHitEnemies(int lx, int ly, int rx, int ry) {
		int eLeft;
		int eRight;
		int eTop;
		int eBottom;
		for (byte i = 0; i < enemyCount; i = (byte) (i + 1)) {
			if ((enemies[i].currentAction != 2) || (enemies[i].frameDone)) {
				if (enemies[i].mode != 1) {
					if (isEnemyInRange(i)) {
						eLeft = enemies[i].posX
								- Enemy.spriteTable[enemies[i].imageIndex][4];
						eRight = eLeft
								+ Enemy.spriteTable[enemies[i].imageIndex][2];
						eTop = enemies[i].posY
								- Enemy.spriteTable[enemies[i].imageIndex][5];
						eBottom = eTop
								+ Enemy.spriteTable[enemies[i].imageIndex][3];
						if ((eLeft <= rx) && (lx <= eRight)
								&& (eTop <= ry) && (ly <= eBottom)) {
							enemies[i].hitKind = 1;
							SpriteSequence.start(SpriteSequence.SEQUENCE_HIT,
									player.facing, (lx + rx) / 2,
									(ly + ry) / 2);
						}
					}
				}
			}
		}
	}

	/**
	 * Marks with hitKind 2, which updateEnemyAi always handles by turning the enemy toward the
	 * player and playing action 2, with no push-back.
	 */
	private void markEnemiesForAttack() {
		for (byte i = 0; i < enemyCount; i = (byte) (i + 1)) {
			if ((enemies[i].currentAction != 2)
					|| (enemies[i].frameDone)) {
				if (enemies[i].mode != 1) {
					if (isEnemyNearby(i)) {
						enemies[i].hitKind = 2;
					}
				}
			}
		}
	}

	/**
	 * More than 80 px away, the enemy either moves on (action 0) if it already faces the player or
	 * plays action 3. Otherwise it changes lane with action 5 or 4 toward the player's baseY.
	 * Within 40 px on the same lane it uses action 6 when facing the player. At exactly 40 px, or
	 * at the same x, it falls back to a random move.
	 */
	private void chooseEnemyMove(byte idx) {
		if (enemies[idx].posX <= player.posX - 80) {
			if (enemies[idx].facing == 1) {
				enemies[idx].setAction((byte) 0);
			} else {
				enemies[idx].setAction((byte) 3);
			}
		} else if (enemies[idx].posX >= player.posX + 80) {
			if (enemies[idx].facing == 0) {
				enemies[idx].setAction((byte) 0);
			} else {
				enemies[idx].setAction((byte) 3);
			}
		} else if (enemies[idx].baseY < player.baseY) {
			enemies[idx].setAction((byte) 5);
		} else if (enemies[idx].baseY > player.baseY) {
			enemies[idx].setAction((byte) 4);
		} else if ((enemies[idx].posX < player.posX + 40)
				&& (enemies[idx].posX > player.posX)) {
			if (enemies[idx].facing == 0) {
				enemies[idx].setAction((byte) 6);
			} else {
				enemies[idx].setAction((byte) 3);
			}
		} else if ((enemies[idx].posX < player.posX)
				&& (enemies[idx].posX > player.posX - 40)) {
			if (enemies[idx].facing == 1) {
				enemies[idx].setAction((byte) 6);
			} else {
				enemies[idx].setAction((byte) 3);
			}
		} else {
			chooseRandomMove(idx);
		}
	}

	/**
	 * choice is 1 to 12, split into four equal parts: action 4, action 5, and two horizontal
	 * parts. A facing-0 enemy therefore gets action 0 on a quarter of rolls and action 3 on
	 * another quarter, and a facing-1 enemy the reverse.
	 */
	private void chooseRandomMove(byte idx) {
		byte choice = randomInRange(1, 13);
		if ((choice == 1) || (choice == 5) || (choice == 9)) {
			enemies[idx].setAction((byte) 4);
		} else if ((choice == 2) || (choice == 6) || (choice == 10)) {
			enemies[idx].setAction((byte) 5);
		} else if ((choice == 3) || (choice == 7) || (choice == 11)) {
			if (enemies[idx].facing == 0) {
				enemies[idx].setAction((byte) 0);
			} else {
				enemies[idx].setAction((byte) 3);
			}
		} else if (enemies[idx].facing == 1) {
			enemies[idx].setAction((byte) 0);
		} else {
			enemies[idx].setAction((byte) 3);
		}
	}

	//加载
	private void loadMenuImages() {
		state = -1;//载入期间主循环不做处理
		//初始化
		menuImages = null;
		// Frees the stage's enemy images first so that the eight menu images and the menu
		// background fit in memory.
		Enemy.enemyImages = null;
		Enemy.weaponImages = null;
		stageImage = null;
		System.gc();
		Thread.yield();
		//载入菜单素材
		try {
			menuImages = new Image[8];
			for (int i = 0; i < 8; i++) {
				menuImages[i] = Image.createImage("/menu/menu" + i + ".png");
			}
			stageImage = Image.createImage("/menu/menu8.png");
		} catch (Exception e) {
			System.out.println("create menuImage Error " + e);
		}
		System.gc();
		Thread.yield();
		state = STATE_MENU;//回到菜单
	}

	//重载
	private void loadPauseImages() {
		try {
			menuImages = new Image[8];//创建Image数组
			for (int i = 0; i < 8; i++) {
				if ((i == 1) || (i == 3)) {
					continue;
				}
				menuImages[i] = Image.createImage("/menu/menu" + i + ".png");
			}
		} catch (Exception e) {
			System.out.println("create menuImage Error " + e);
		}
		System.gc();
		Thread.yield();
	}

	/**
	 * Draws an 80x12 bar and fills it in steps of 15, 31, 46, 62 and 78 px after each group of
	 * images loads. The red colour set for the caption stays in effect for the fills.
	 */
	private void drawLoadingScreen() {
		bufferGraphics.setColor(0, 255, 0);
		bufferGraphics.fillRect((screenWidth - 80) / 2, 150, 80, 12);
		bufferGraphics.setColor(255, 0, 0);
		bufferGraphics.drawString("载入中", (screenWidth - 51) / 2, 130, 0);
		bufferGraphics.fillRect(((screenWidth - 80) / 2 + 1), 151, 15, 10);
		flushFrame();
		Hero.loadImages();
		bufferGraphics.fillRect(((screenWidth - 80) / 2 + 1), 151, 31, 10);
		flushFrame();
		SpriteSequence.loadImage();
		bufferGraphics.fillRect(((screenWidth - 80) / 2 + 1), 151, 46, 10);
		flushFrame();
		loadItemImages();
		bufferGraphics.fillRect(((screenWidth - 80) / 2 + 1), 151, 62, 10);
		flushFrame();
		try {
			passImage = Image.createImage("/pass.png");
			bloodSlotImage = Image.createImage("/bloodslot.png");
			numberImage = Image.createImage("/num.png");
		} catch (Exception e) {
			System.out.println("can not load single image!");
		}
		bufferGraphics.fillRect(((screenWidth - 80) / 2 + 1), 151, 78, 10);
		flushFrame();
		System.gc();
		Thread.yield();
	}

	private void loadStageEntities() {
		player.reset();
		SpriteSequence.finish();
		// randomInRange excludes its upper bound, so this gives 2, 3 or 4 enemies, each of a type
		// picked from the sub-stage's row.
		enemyCount = randomInRange(2, 5);//敌人数量为2到4
		enemies = new Enemy[enemyCount];
		for (byte n = 0; n < enemyCount; n = (byte) (n + 1)) {
			enemies[n] = new Enemy();
			enemies[n].init(randomChoice(spawnTable[subStage]));
		}
		Enemy.loadImages(spawnTable[subStage]);
		System.gc();
		Thread.yield();
	}

	private void loadSingleEnemyStage() {
		player.reset();
		SpriteSequence.finish();
		enemyCount = 1;
		enemies = new Enemy[enemyCount];
		enemies[0] = new Enemy();
		// The last sub-stage's row has one type, and exactly one enemy of that type is spawned.
		enemies[0].init(spawnTable[subStage][0]);
		Enemy.loadImages(spawnTable[subStage]);
		System.gc();
		Thread.yield();
	}

	/**
	 * Stores only stageIndex, as one byte in record 1. runGameFrame calls this only when moving to
	 * a new stage, so a save always starts at sub-stage 0.
	 */
	private void saveProgress(String rsName) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream outData = new DataOutputStream(baos);
			outData.writeByte(stageIndex);
			byte[] data = baos.toByteArray();
			outData.close();
			writeRecord(rsName, data, 1);
		} catch (Exception e) {
			System.out.println("writeStore Error");
		}
	}

	/**
	 * With no record, readRecord returns null and the stream constructor throws, so the catch
	 * starts from stage 0.
	 */
	private void loadProgress(String rsName) {
		try {
			byte[] data = readRecord(rsName, 1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream inData = new DataInputStream(bais);
			stageIndex = inData.readByte();
			inData.close();
		} catch (Exception e) {
			stageIndex = 0;
			System.out.println("readStore Error");
		}
	}

	/**
	 * Two timed animations at 20 ms per frame. First, a 120 px slogan is revealed by a clip that
	 * grows 5 px per frame over 24 frames. Then a logo slides in from the right edge by 7 px per
	 * frame, with the clip following its left edge.
	 */
	private void showLogo() {
		try {
			Image slogan = Image.createImage("/logo/slogan.png");
			Image monternet = Image.createImage("/logo/monternet.png");
			Image logo = Image.createImage("/logo/logo.png");
			Image bbox = Image.createImage("/logo/bbox50.png");
			for (int index = 1; index <= 24; index++) {
				bufferGraphics.setColor(255, 255, 255);
				bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
				bufferGraphics.drawImage(monternet, (screenWidth - 120) / 2,
						(screenHeight - 72 - 20 - 20) / 2, 0);
				bufferGraphics.setClip((screenWidth - 120) / 2,
						(((screenHeight - 72 - 20 - 20) / 2 + 72) + 20),
						(index * 5), 20);
				bufferGraphics.drawImage(slogan, (screenWidth - 120) / 2,
						(((screenHeight - 72 - 20 - 20) / 2 + 72) + 20), 0);
				bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
				flushFrame();
				sleep(20);
			}
			for (int index = 1; index <= 18; index++) {
				bufferGraphics.setColor(255, 255, 255);
				bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
				bufferGraphics.drawImage(bbox, 4, 18, 0);
				bufferGraphics.setClip(screenWidth - index * 7 - 18, 90,
						index * 7 + 18, 27);
				bufferGraphics.drawImage(logo,
						(screenWidth - index * 7 - 18), 90, 0);
				bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
				flushFrame();
				sleep(20);
			}
			slogan = null;
			monternet = null;
			logo = null;
			bbox = null;
		} catch (Exception e) {
			System.out.println("show logo Error");
		}
	}

	/**
	 * Kinds 0 to 3 use these files, and kind 4 is drawn from the hero's sword sheet in drawItems.
	 */
	private void loadItemImages() {
		for (int j = 0; j < itemSlotCount; j++) {
			try {
				itemImages[j] = Image.createImage("/item/" + j
						+ ".png");
			} catch (Exception e) {
				System.out.println("can not load item image "
						+ itemKinds[j]);
			}
		}
	}

	private void clearItems() {
		for (int i = 0; i < itemSlotCount; i++) {
			itemActive[i] = false;
		}
	}

	/**
	 * rand is 1 to 100, so about 48% of kills drop an item. Kind 0 covers 1 to 20, kind 1 21 to
	 * 25, kind 2 26 to 35, kind 3 36 to 38, and kind 4 39 to 48. The first free slot is used, and
	 * if all four are active the drop is lost.
	 */
	private void spawnItem(int x, int y) {
		byte rand = randomInRange(1, 101);
		if (rand <= 48) {
			for (int i = 0; i < itemSlotCount; i++) {
				if (!itemActive[i]) {
					itemX[i] = x;
					itemY[i] = y;
					if (rand <= 20) {
						itemKinds[i] = 0;
					} else if (rand <= 25) {
						itemKinds[i] = 1;
					} else if (rand <= 35) {
						itemKinds[i] = 2;
					} else if (rand <= 38) {
						itemKinds[i] = 3;
					} else {
						itemKinds[i] = 4;
					}
					itemActive[i] = true;
					itemTimer[i] = 0;
					break;
				}
			}
		}
	}

	/**
	 * Picks up every active item within 40 px horizontally on the player's lane. Kinds 0 to 3 heal
	 * a fraction of max energy, clamped to the max; for example, with a max of 100, kind 1 heals
	 * 40. Kind 4 arms the hero.
	 */
	private void collectItems() {
		for (int i = 0; i < itemSlotCount; i++) {
			if ((itemActive[i]) && (Math.abs(itemX[i] - player.posX) < 40)
					&& (itemY[i] == player.baseY)) {
				switch (itemKinds[i]) {
				case 0:
					player.energy += player.maxEnergy / 5;
					break;
				case 1:
					player.energy += player.maxEnergy * 2 / 5;
					break;
				case 2:
					player.energy += player.maxEnergy * 3 / 10;
					break;
				case 3:
					player.energy += player.maxEnergy / 2;
					break;
				case 4:
					player.armed = true;
					break;
				}
				if (player.energy > player.maxEnergy) {
					player.energy = player.maxEnergy;
				}
				itemActive[i] = false;
			}
		}
	}

	private void drawItems() {
		for (int i = 0; i < itemSlotCount; i++) {
			if (itemActive[i]) {
				// Items stay solid for 50 frames, then are hidden on every third frame to blink,
				// and vanish after 100 frames. Anchor 3 is HCENTER | VCENTER, drawn 20 px below
				// the lane's baseY.
				if ((itemTimer[i] < 50) || (itemTimer[i] % 3 > 0)) {
					if (itemKinds[i] != 4) {
						bufferGraphics.drawImage(itemImages[itemKinds[i]], itemX[i],
								itemY[i] + 20, 3);
					} else {
						// Shows frame 2 of the sword sheet through a clip. Columns 0 and 1 give
						// the frame's offset in the sheet, 2 and 3 its size, and 4 and 5 its
						// anchor.
						bufferGraphics.setClip(itemX[i]
								- Hero.swordFrameTable[2][4], itemY[i] + 20
								- Hero.swordFrameTable[2][5],
								Hero.swordFrameTable[2][2],
								Hero.swordFrameTable[2][3]);
						bufferGraphics.drawImage(Hero.swordImages[0], itemX[i]
								- Hero.swordFrameTable[2][4]
								- Hero.swordFrameTable[2][0], itemY[i] + 20
								- Hero.swordFrameTable[2][5]
								- Hero.swordFrameTable[2][1], 0);
						bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
					}
				}
				itemTimer[i]++;
				if (itemTimer[i] > 100) {
					itemActive[i] = false;
				}
			}
		}
	}

	private void writeRecord(String rsName, byte[] data, int recordNo) {
		try {
			recordStore = RecordStore.openRecordStore(rsName, true);
			// RMS record ids start at 1, so on an empty store the first addRecord creates record
			// 1; later saves overwrite it.
			if (recordStore.getNumRecords() < recordNo) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(recordNo, data, 0, data.length);
			}
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println("writeToStore Error");
		}
	}

	/**
	 * Returns null when the record does not exist or the store fails to open.
	 */
	private byte[] readRecord(String rsName, int recordNo) {
		byte[] data = null;
		try {
			recordStore = RecordStore.openRecordStore(rsName, true);
			if (recordStore.getNumRecords() >= recordNo) {
				data = recordStore.getRecord(recordNo);
			}
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println("readFromStore Error");
		}
		return data;
	}

	private boolean hasSaveData(String rsName) {
		boolean exists = false;
		try {
			// Opening with create set makes an empty store when none exists, which counts as no
			// save, as does any store error.
			recordStore = RecordStore.openRecordStore(rsName, true);
			if (recordStore.getNumRecords() > 0) {
				exists = true;
			}
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
		}
		return exists;
	}

	/**
	 * Returns 0 to maxFrames - 1 from the shared counter. For example, with a limit of 2 it
	 * alternates 1, 0, 1, 0. A counter left at 3 by a limit of 4 resets to 0 on the next call with
	 * a limit of 2.
	 */
	private byte advanceAnimFrame(int maxFrames) {
		animCounter++;
		if (animCounter >= maxFrames) {
			animCounter = 0;
		}
		return animCounter;
	}

	/**
	 * Result lies in [min, max), with the upper bound excluded; for example, (2, 5) gives 2, 3 or
	 * 4.
	 */
	private byte randomInRange(int min, int max) {
		return (byte) (Math.abs(random.nextInt()) % (max - min) + min);
	}

	private byte randomChoice(byte[] options) {
		return options[(Math.abs(random.nextInt()) % options.length)];
	}

	//换帧
	public void flushFrame() {
		repaint();
		serviceRepaints();
	}

	/**
	 * An interrupted sleep just ends early; the exception is ignored.
	 */
	private void sleep(int interval) {
		try {
			Thread.sleep(interval);
		} catch (Exception e) {
		}
	}
	/**
	 * Runs enemy decisions apart from the frame loop. It reads aiEnabled and the outer game fields
	 * directly and checks the flag every 500 ms.
	 */
	private class AiThread implements Runnable {
		public void run() {
			while (true) {
				if (aiEnabled) {
					updateEnemyAi();
				}
				sleep(500);
			}
		}
	}
}
