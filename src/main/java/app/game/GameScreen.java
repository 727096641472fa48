package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Images;
import unnamed.Purchases;
import unnamed.RecordStorage;

public final class GameScreen extends BaseCanvas {
	
	// 其他变量
	private byte tick; // 用来在适当的时候延时的
	/**
	 * Records are kept as one flat list: entries 0–5 are the last winning times, 6–11 the best
	 * times, and the final entry is the unlocked-level count.
	 */
	private RecordStorage recordStorage; // 自己用的存储器对象
	/**
	 * 0x00 means sound on and 0x01 means off. Every check in this class compares against 0x00 to
	 * decide whether to play music.
	 */
	private byte soundOff = 0x01; // 0 表示开启声音
	private Selector menuSelector; // 菜单选择类
	
	// 游戏变量
	private byte computerColumn = -1; // 电脑刚刚下棋、正在下落的格子列坐标
	/**
	 * Cells are addressed as grid[row][column], with row 0 at the top and row 8 at the bottom. A
	 * piece dropped into column c lands at row getColumnHeight(c) - 1, and a column whose height
	 * is 0 is treated as full and skipped by the cursor.
	 */
	private Board board; // 棋盘状态
	/**
	 * Counts the frames of animateClear from 1 to 26, then returns to 0.
	 */
	private byte clearStep = 0; // 动画步骤计数器
	/**
	 * Set to 0x01 by update when the level clock runs out. While it is set, drawFrame runs
	 * animateClear and handleKeys ignores game input.
	 */
	private byte clearing = 0x00; // 是否开始了消除动画
	private Font font = null;  // 通用用的一个比较小的字体
	
	// 其他变量
	private int splashFrame = 0; // 开场动画阶段
	
	// 记录变量
	private byte unlockedLevels; // 已经解锁的关卡数
	
	// 特殊设计变量
	private long playMillis = 0; // 用于计算游戏运行的时间
	/**
	 * Recomputed on each GAME update as now minus playMillis. drawFrame shows it as hh:mm:ss, and
	 * a win stores it in whole seconds.
	 */
	private long elapsedMillis = 0; // 用于控制时间显示
	/**
	 * Taken when the game is paused or hidden. On resume the gap up to now is added to both
	 * playMillis and levelStart, so neither clock counts the pause.
	 */
	private long pauseStart = 0; // 暂停开始的时间
	/**
	 * Start of the current clear countdown. It is restarted when the countdown fires and again
	 * when the clear animation ends.
	 */
	private long levelStart = 0; // 用于关卡计时
	/**
	 * Seconds of the last winning run on each of the six levels, indexed by level.
	 */
	private long[] times = new long[6];
	/**
	 * Best seconds on each level. A new time replaces an entry only when it is strictly smaller.
	 */
	private long[] bestTimes = new long[6];
	
	/**
	 * Zero-based level index from 0 to 5, used for times, bestTimes and Assets.levelSeconds. It is
	 * shown on screen as level + 1.
	 */
	private byte level = 0; // 当前关卡
	
	// 游戏棋盘部分
	private Selector cursor = new Selector((byte)7); // 选择选择到哪一列
	
	// 界面切换
	private byte nextState = -1;
	/**
	 * Is -1 when there is no return target (first launch), MAIN_MENU when a sub-screen was opened
	 * from the menu, or GAME when it was opened from pause. A value of GAME also makes setState
	 * keep the existing board.
	 */
	private byte state;
	/**
	 * Either 0 or 1, selecting /help0.png or /help1.png.
	 */
	private byte helpPage = 0;
	/**
	 * Four entries in PauseIndex order. Its index is reset to 0 whenever PAUSED is left.
	 */
	private Selector pauseSelector;
	
	// bbx logo
	private int introStage = 0;
	/**
	 * Frames elapsed in the current intro stage. In LOGO_POP it also holds back the sound keys
	 * until it reaches 10.
	 */
	private int stageFrame = 0;
	/**
	 * The three intro images, drawn 71 px left of the centre, at the centre and 71 px right of it.
	 * They are set to null when the intro ends.
	 */
	private Image[] introImages = new Image[3];

	public GameScreen() {
		// Any exception here leaves the screen in ERROR, where drawFrame paints nothing and
		// handleKeys has no case.
		try {
			recordStorage = new RecordStorage(this);
			menuSelector = new Selector((byte)7);
			pauseSelector = new Selector((byte)4);
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
			
			// state is still 0 at this point, so setState runs no exit action, and SPLASH has no
			// entry action.
			setState(State.SPLASH);
			
			// 从记录中读取成绩和已解锁的关卡数
			final int[] values = recordStorage.loadValues();
			recordStorage.checkRecord();
			for(int i=0;i<6;i++) {
				this.times[i] = values[i];
				this.bestTimes[i] = values[i + 6];
			}
			// The unlocked-level count is read from the last slot, which matches the 6 * 2 + 1
			// layout written on a win.
			this.unlockedLevels = (byte) values[values.length - 1];
		} catch (Exception e) {
			System.out.println(e.toString() + "MyCanvas");
			this.state = State.ERROR;
		}
	}
	
	// 状态管理
	
	private void setState(byte s) {
		// The exit switch tests the old state and runs before the new state is stored. Because of
		// this order, leaving WIN resets nextState to -1 and drops the board before the GAME entry
		// check below, so the next level always gets a fresh board.
		switch (this.state) {
		case State.SPLASH:
			this.splashFrame = 0;
			// Leaving the splash starts the looping game music only if sound is on.
			if (this.soundOff == 0x00)
				playMusic("/sound/game.mid", -1);
			break;
		case State.HELP:
			this.helpPage = 0;
			break;
		case State.PROGRESS:
			this.tick = 0;
			break;
		case State.WIN:
			this.nextState = -1;
			// clear keeps level, which update has already moved to the next level before calling
			// setState.
			this.clear();
			break;
		case State.PAUSED:
			this.pauseSelector.index = 0;
			break;
		case State.LOGO_POP:
		case State.LOGO_POPREL:
			introStage = 0;
			stageFrame = 0;
			break;
		}
		this.state = s;
		switch (this.state) {
		case State.EXTRA:
			openExtra();
			break;
		case State.GAME:
			// A new 7-column board and fresh clocks are made unless nextState is GAME, which is
			// how resuming from pause keeps the game in progress. Callers therefore clear
			// nextState only after this call.
			if (this.nextState != State.GAME) {
				this.board = new Board((byte) 7, (byte) 9);
				this.playMillis = System.currentTimeMillis();
				this.levelStart = System.currentTimeMillis();
			}
			break;
		}
		Images.clearCache();
	}
	
	/**
	 * Paints the current state. In GAME it also drives the drop animation, committing a landed
	 * piece and starting the computer's turn, so painting advances the game frame by frame.
	 */
	public final void drawFrame(Graphics g) {
		g.setFont(this.font);
		switch (this.state) {
		case State.SPLASH:
		case State.SPLASH_HOLD:
			paintSplash(g);
			break;
		case State.VOLUME_OPTION:
			g.drawImage(Images.load("/music2.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
			drawClipped(g, Images.load("/music2.png"), 0, 250, 240, 70, 0, 0);
			drawClipped(g, Images.load("/music1.png"), 74, 120, 108, 27, 0, 0);
			drawClipped(g, Images.load("/music1.png"), 7, 297, 20, 19, 0, 30);
			drawClipped(g, Images.load("/music1.png"), 214, 296, 21, 22, 21, 27);
			break;
		case State.MAIN_MENU:
			paintMenu(g);
			break;
		case State.EXTRA:
			paintExtra(g);
			break;
		case State.RECORDS:
			paintRecords(g);
			break;
		case State.HELP:
			// helpPage is kept between 0 and 1 by handleKeys, so only two help images are ever
			// requested.
			g.drawImage(Images.load("/help" + this.helpPage + ".png"), 0, 0, Graphics.TOP | Graphics.LEFT);
			drawClipped(g, Assets.load("/gou.png"), 220, 300, 20, 20, 20, 0);
			break;
		case State.ABOUT:
			g.drawImage(Images.load("/about.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
			drawClipped(g, Assets.load("/gou.png"), 220, 300, 20, 20, 20, 0);
			break;
		case State.PROGRESS:
			g.drawImage(Images.load("/house0.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
			// 按已解锁的关卡数依次画出房屋的各个部分
			switch (this.unlockedLevels) {
			case 6:
				drawClipped(g, Images.load("/house1.png"), 9, 226, 23, 56, 359, 21);
			case 5:
				drawClipped(g, Images.load("/house1.png"), 162, 58, 78, 106, 97, 0);
			case 4:
				drawClipped(g, Images.load("/house1.png"), 160, 216, 76, 54, 248, 22);
			case 3:
				drawClipped(g, Images.load("/house1.png"), 3, 58, 97, 61, 0, 15);
			case 2:
				drawClipped(g, Images.load("/house1.png"), 53, 274, 35, 36, 324, 40);
			case 1:
				drawClipped(g, Images.load("/house1.png"), 13, 125, 54, 76, 194, 0);
				break;
			}
			// update cycles tick from 0 to 7 on this screen, so the first two of every eight
			// frames draw this region at y 155 and the other six at y 159.
			if (this.tick / 2 == 0)
				drawClipped(g, Images.load("/house1.png"), 97, 155, 50, 50, 382, 27);
			else
				drawClipped(g, Images.load("/house1.png"), 97, 159, 50, 50, 382, 27);
			drawClipped(g, Assets.load("/gou.png"), 220, 300, 20, 20, 20, 0);
			break;
		case State.GAME:
		{
			g.drawImage(Assets.load("/bg.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
			// The strip is anchored to the bottom of the 320 px screen by subtracting its own
			// height.
			g.drawImage(Assets.load("/game3.png"), 0, 320 - Assets.load("/game3.png").getHeight(), Graphics.TOP | Graphics.LEFT);
			drawNumber(g, (byte) (this.level + 1), 221, 2, (byte) 1);
			// The seconds are split into hours, minutes and seconds, each taken modulo 60. For
			// example, 3725000 ms is 3725 s, which shows as 01:02:05.
			long seconds = this.elapsedMillis / 1000L;
			drawTwoDigits(g, (byte) (seconds % 60L), 185, 2, (byte) 1);
			long minutes = seconds / 60L;
			drawTwoDigits(g, (byte) (minutes % 60L), 163, 2, (byte) 1);
			drawTwoDigits(g, (byte) (minutes / 60L % 60L), 140, 2, (byte) 1);
			// The bar image slides up inside a 13x104 clip as the level clock runs. Its top sits
			// at 223, fully hidden, at 0 s and reaches 119, fully shown, when levelSeconds have
			// passed. With a 30 s level and 15 s elapsed, the top is at 223 - 52 = 171.
			int secondsInLevel = (int) (System.currentTimeMillis() - levelStart) / 1000;
			g.setClip(218, 119, 13, 104);
			g.drawImage(Assets.load("/game2.png"), 218, 223 - secondsInLevel * 104 / Assets.levelSeconds[this.level], Graphics.TOP | Graphics.LEFT);
			this.paintBoard(g);
			// A tick of 0 means no piece is falling. In that case either the column cursor is
			// drawn or the clear animation advances one step.
			if (tick == 0) {
				if (clearing == 0x00) {
					g.setClip(Assets.origin[0], Assets.origin[1], 126, 162);
					// The cursor image is raised by (9 - column height) * 18 px, and the
					// board-sized 126x162 clip hides whatever rises above the top edge.
					g.drawImage(Assets.load("/game1.png"), Assets.origin[0]+this.cursor.index*18, Assets.origin[1]-(9-this.board.columnHeights[this.cursor.index])*18, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, 240, 320);
					break;
				}
				// 消除、过渡动画集合
				animateClear(g);
				break;
			}
			// computerColumn == -1 animates the user's drop in the cursor column. Any other value is
			// the column of the computer's drop, which runs after the user's piece has landed.
			switch (this.computerColumn) {
			case -1:
				// tick is the row the falling piece is drawn at; it starts at 1 from handleKeys.
				// The piece is drawn down to row h - 1, and on the following frame tick equals the
				// column height h, so the piece is committed and the computer's turn begins.
				if (this.tick == this.board.getColumnHeight(this.cursor.index)) {
					this.tick = 0;
					this.board.setCell(BoardCell.USER, (byte)(this.board.getColumnHeight(this.cursor.index)-1), this.cursor.index);
					this.board.consumeColumn(this.cursor.index);
					// playComputerMove may end the game. Otherwise it sets tick to 1 and
					// computerColumn, so the computer's piece starts falling on the next frame.
					playComputerMove();
					return;
				}
				drawClipped(g, Assets.load("/game0.png"), Assets.origin[0] + 18*this.cursor.index, Assets.origin[1] + 18*this.tick, 18, 18, 0, 0);
				++this.tick;
				return;
			default:
				// The computer's piece lands by the same rule. Setting computerColumn back to -1
				// with tick at 0 hands input back to the user.
				if (this.tick == this.board.getColumnHeight(this.computerColumn)) {
					tick = 0;
					board.setCell(BoardCell.COMPUTER, (byte)(board.getColumnHeight(computerColumn)-1), computerColumn);
					board.consumeColumn(computerColumn);
					computerColumn = -1;
					return;
				}
				// Source x 18 selects the computer's tile, the same offset paintBoard uses for
				// COMPUTER cells.
				drawClipped(g, Assets.load("/game0.png"), Assets.origin[0] + 18*this.computerColumn, Assets.origin[1] + 18*this.tick, 18, 18, 18, 0);
				++this.tick;
				return;
			}
		}
		case State.WIN:
			paintWin(g);
			break;
		case State.DRAW:
			g.drawImage(Assets.load("/bg.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
			this.paintBoard(g);
			Images.drawAnchored(g, Images.load("/result1.png"), (this.canvasWidth >> 1), (this.canvasHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
			break;
		case State.GAMEOVER:
			paintLose(g);
			break;
		case State.PAUSED:
			if (this.quitShown == true)
				this.paintQuitConfirm(g);
			else {
				g.drawImage(Assets.load("/pause.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
				// The pointer sits at y 95 + 37 * index, beside the selected pause entry.
				drawClipped(g, Assets.load("/game0.png"), 42, 95+37*this.pauseSelector.index, 18, 18, 0, 0);
				drawClipped(g, Assets.load("/gou.png"), 0, 300, 20, 20, 0, 0);
				drawClipped(g, Assets.load("/gou.png"), 220, 300, 20, 20, 20, 0);
				g.setClip(0, 0, 240, 320);
			}
			break;
		case State.ERROR:
			return;
		case State.PRESS_ANY_KEY:
			g.setColor(0x99cc00);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(Assets.load("/music0.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
			// 闪烁的提示文字
			if (System.currentTimeMillis() % 400L > 100L) {
				g.setFont(this.font);
				g.setColor(0);
				g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 290, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		
		case State.LOGO_POP:
			g.setColor(0);
			g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
			Images.drawAnchored(g, Images.load("/bbx/gamelogo.png"), (this.canvasWidth >> 1), (this.canvasHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
			// The sound prompt appears only after 10 frames, and handleKeys ignores the soft keys
			// until then.
			if (stageFrame < 10)
				++stageFrame;
			else {
				Images.drawAnchored(g, Images.load("/bbx/soundask.png"), 0, this.canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
			}
			break;
		case State.LOGO_POPREL:
			Images.drawAnchored(g, Images.load("/bbx/bg.png"), 0, 0, 0);
			// Stage 0 lasts 10 frames and stage 1 lasts 25 frames, switching between two logo5
			// images by the parity of stageFrame. Stage 2 lasts 10 frames and then hands over to
			// SPLASH.
			switch (introStage)
			{
				case 0:
					introImages[0] = Images.load("/bbx/logo2.png");
					introImages[1] = Images.load("/bbx/logo0.png");
					introImages[2] = Images.load("/bbx/logo1.png");
					++stageFrame;
					if (stageFrame == 10)
					{
						++introStage;
						stageFrame = 0;
						introImages[0] = Images.load("/bbx/logo50.png");
						introImages[1] = Images.load("/bbx/logo50.png");
						introImages[2] = Images.load("/bbx/logo50.png");
					}
					break;
				case 1:
					// In stage 1 the left image settles after frame 15 and the centre image after
					// frame 20, while the right image keeps alternating until the stage ends.
					introImages[0] = stageFrame > 15 ? Images.load("/bbx/logo4.png")
							: Images.load("/bbx/logo5" + (stageFrame % 2 + 1) + ".png");
					introImages[1] = stageFrame > 20 ? Images.load("/bbx/logo2.png")
							: Images.load("/bbx/logo5" + ((stageFrame + 1) % 2 + 1) + ".png");
					introImages[2] = Images.load("/bbx/logo5" + (stageFrame % 2 + 1) + ".png");
					++stageFrame;
					if (stageFrame == 25)
					{
						++introStage;
						stageFrame = 0;
					}
					break;
				case 2:
					introImages[0] = Images.load("/bbx/logo4.png");
					introImages[1] = Images.load("/bbx/logo2.png");
					introImages[2] = Images.load("/bbx/logo3.png");
					++stageFrame;
					if (stageFrame == 10)
					{
						Images.clearCache();
						introImages[0] = null;
						introImages[1] = null;
						introImages[2] = null;
						System.gc();
						setState(State.SPLASH);
						// The method returns here because the three draws below would otherwise
						// receive the images that were just set to null.
						return;
					}
					break;
			}
			Images.drawAnchored(g, introImages[0], (this.canvasWidth >> 1) - 71, (this.canvasHeight >> 1),
					Graphics.VCENTER | Graphics.HCENTER);
			Images.drawAnchored(g, introImages[1], (this.canvasWidth >> 1),
					(this.canvasHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
			Images.drawAnchored(g, introImages[2], (this.canvasWidth >> 1) + 71,
					(this.canvasHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
			break;
		}
	}
	
	// 绘图相关方法
	
	private static void drawClipped(Graphics g, Image img, int x, int y, int width, int height, int cx, int cy) {
		// Copies the source rectangle (cx, cy, width, height) of img to (x, y). It clips to the
		// destination and draws the whole image shifted by (-cx, -cy), then resets the clip to the
		// full 240x320 screen.
		g.setClip(x, y, width, height);
		g.drawImage(img, x-cx, y-cy, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}
	
	private void paintSplash(Graphics g) {
		// Frames 0–19 show logo0 on white and frames 20–40 show logo1 on black. update leaves this
		// screen once splashFrame passes 40.
		if (this.splashFrame < 20) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
			g.setColor(0xffffff);
			Images.drawAnchored(g, Images.load("/logo0.png"),
					(this.canvasWidth >> 1), (this.canvasHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
		} else if (this.splashFrame <= 40) {
			g.setColor(0x000000);
			g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
			g.setColor(0x000000);
			Images.drawAnchored(g, Images.load("/logo1.png"),
					(this.canvasWidth >> 1), (this.canvasHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
		}
	}
	
	private void paintMenu(Graphics g) {
		// A move key sets tick to 1, which shows the selected item's alternate frame (source x
		// 254) for one paint; tick then stays at 2 and the normal selected frame (source x 0) is
		// shown. Unselected items use source x 127, and item i sits at y 97 + 29i.
		if (this.exitShown == true) {
			paintExitDialog(g);
		} else {
			g.drawImage(Images.load("/menu0.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
			for(int i=0;i<menuSelector.count;i++) {
				if (this.menuSelector.index == i) {
					if (this.tick > 0 && this.tick < 2) {
						drawClipped(g, Images.load("/menu1.png"), 104, 97+29*i, 127, 26, 254, 26*i);
						++this.tick;
					} else {
						drawClipped(g, Images.load("/menu1.png"), 104, 97+29*i, 127, 26, 0, 26*i);
					}
					if (this.tick == 3)
						this.tick = 0;
				}
				else {
					drawClipped(g, Images.load("/menu1.png"), 104, 97+29*i, 127, 26, 127, 26*i);
				}
			}
			drawClipped(g, Assets.load("/gou.png"), 0, 300, 20, 20, 0, 0);
		}
	}
	
	private void paintRecords(Graphics g) {
		// Times are stored as whole seconds and shown as hh:mm:ss, row i at y 48 + 45i. The last
		// time uses digit row 1 and the best time uses digit row 2.
		g.drawImage(Assets.load("/record.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
		for(int i=0;i<6;i++) {
			long time = this.times[i];
			
			drawTwoDigits(g, (byte) (time % 60L), 128, 48+45*i, (byte) 1);
			time = time / 60L;
			drawTwoDigits(g, (byte) (time % 60L), 106, 48+45*i, (byte) 1);
			drawTwoDigits(g, (byte) (time / 60L % 60L), 84, 48+45*i, (byte) 1);
			
			time = this.bestTimes[i];
			
			drawTwoDigits(g, (byte) (time % 60L), 210, 48+45*i, (byte) 2);
			time = time / 60L;
			drawTwoDigits(g, (byte) (time % 60L), 188, 48+45*i, (byte) 2);
			drawTwoDigits(g, (byte) (time / 60L % 60L), 166, 48+45*i, (byte) 2);	
		}
	}
	
	private void paintBoard(Graphics g) {
		// The tile source x is (cell - 1) * 18, giving 0 for USER and 18 for COMPUTER; EMPTY cells
		// are skipped.
		for(int i=0;i<this.board.grid.length;i++) {
			for(int j=0;j<this.board.grid[0].length;j++) {
				if (this.board.grid[i][j] != BoardCell.EMPTY)
					drawClipped(g, Assets.load("/game0.png"), Assets.origin[0]+18*j, Assets.origin[1]+18*i, 18, 18, (this.board.grid[i][j]-1)*18, 0);
			}
		}
	}
	
	// 动画相关
	
	private void animateClear(Graphics g) {
		// The clear runs on a fixed schedule. Steps 1–15 blink the bottom row, step 16 shifts the
		// rows, and steps 17–25 drop a tile into each column. Step 26 ends the clear and restarts
		// the level clock.
		++clearStep;
		if (clearStep < 16) {
			// 底行闪烁
			if (clearStep % 2 == 0) {
				for(int i=0;i<this.board.grid[0].length;i++) {
					if (this.board.grid[8][i] != BoardCell.EMPTY) {
						drawClipped(g, Assets.load("/game0.png"), Assets.origin[0]+18*i, Assets.origin[1]+18*8, 18, 18, (this.board.grid[8][i]+1)*18, 0);
					}
				}
				return;
			}
		}
		else if (clearStep < 17) {
			this.board.shiftDownRows();
			return;
		}
		else if (clearStep < 26) {
			for(int i=0;i<this.board.grid[0].length;i++) {
				// In each column the tile falls one row per step and then stays at row
				// columnHeights - 1. For a height of 3, steps 17, 18 and 19 draw rows 0, 1 and 2,
				// and step 20 onward keeps drawing row 2.
				if (clearStep - 17 >= this.board.columnHeights[i]) {
					drawClipped(g, Assets.load("/game0.png"), Assets.origin[0]+18*i, Assets.origin[1]+18*(this.board.columnHeights[i]-1), 18, 18, 4*18, 0);
				}
				else {
					drawClipped(g, Assets.load("/game0.png"), Assets.origin[0]+18*i, Assets.origin[1]+(clearStep-17)*18, 18, 18, 4*18, 0);
				}
			}
			if (clearStep == 25)
				this.board.clearColumns();
			return;
		}
		else if (clearStep >= 26) {
			this.clearStep = 0;
			this.clearing = 0;
			// Restarting levelStart here means the next countdown begins only after the animation,
			// so clears come every levelSeconds plus 26 frames.
			this.levelStart = System.currentTimeMillis();
		}
	}
	
	// 结束场景的动画
	private void paintWin(Graphics g) {
		// On even ticks, paintWin highlights the USER cells among the first min(winCount, 7)
		// entries of winCells with tile 36. The win is drawn with the user's final piece still on
		// the board.
		g.drawImage(Assets.load("/bg.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
		paintBoard(g);
		if (tick % 2 == 0) {
			byte count;
			if (this.board.winCount < this.board.grid[0].length) {
				count = this.board.winCount;
			}
			else {
				count = (byte) this.board.grid[0].length;
			}
			for(int i=0;i<count;i++) {
				if (this.board.grid[this.board.winCells[i][0]][this.board.winCells[i][1]] == BoardCell.USER)
					drawClipped(g, Assets.load("/game0.png"), Assets.origin[0]+18*this.board.winCells[i][1], Assets.origin[1]+18*this.board.winCells[i][0], 18, 18, 2*18, 0);
			}
		}
		Images.drawAnchored(g, Images.load("/result0.png"), (this.canvasWidth >> 1), (this.canvasHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
	}
	
	private void paintLose(Graphics g) {
		// For the first 20 ticks the computer's winning cells blink with tile 54. From tick 20
		// only the result image is shown, until update restarts the game at tick 50.
		if (this.tick >= 20) {
			g.drawImage(Images.load("/result2.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
			return;
		}
		g.drawImage(Assets.load("/bg.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
		paintBoard(g);
		if (tick % 2 == 0) {
			byte count;
			if (this.board.winCount < this.board.grid[0].length) {
				count = this.board.winCount;
			}
			else {
				count = (byte) this.board.grid[0].length;
			}
			for(int i=0;i<count;i++) {
				if (this.board.grid[this.board.winCells[i][0]][this.board.winCells[i][1]] == BoardCell.COMPUTER)
					drawClipped(g, Assets.load("/game0.png"), Assets.origin[0]+18*this.board.winCells[i][1], Assets.origin[1]+18*this.board.winCells[i][0], 18, 18, 3*18, 0);
			}
		}
	}
	
	// 数字绘制
	
	private static void drawTwoDigits(Graphics g, int i, int x, int y, byte type) {
		// Each digit is shown by clipping an 8x13 cell and shifting number.png left by digit * 8
		// and up by (type - 1) * 13. The expression i / 10 << 3 parses as (i / 10) * 8, so for 47
		// the shifts are 32 and 56. Callers pass values already taken modulo 60.
		g.setClip(x, y, 8, 13);
		g.drawImage(Assets.load("/number.png"), x - (i / 10 << 3), y - (type - 1)*13, Graphics.TOP | Graphics.LEFT);
		x += 8;
		g.setClip(x, y, 8, 13);
		g.drawImage(Assets.load("/number.png"), x - (i % 10 << 3), y - (type - 1)*13, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}
	
	/**
	 * First counts the digits by multiplying n1 by ten until i / n1 is 0, then walks n1 back down,
	 * drawing each digit left to right 8 px apart. For 12, n1 grows to 100 with n = 2, and the
	 * digits drawn are 12 / 10 % 10 = 1 and 12 / 1 % 10 = 2. Glyphs are drawn at y 2 from the
	 * first glyph row.
	 */
	private static void drawNumber(Graphics g, short i, int x, int y, byte type) {
		int n1 = 10;
		int n = 1;
		while(i / n1 > 0) {
			n1 *= 10;
			++n;
		}
		while(n > 0) {
			--n;
			n1 /= 10;
			g.setClip(x, 2, 8, 13);
			g.drawImage(Assets.load("/number.png"), x - 8 * (i / n1 % 10), 2, Graphics.TOP | Graphics.LEFT);
			x += 8;
		}
		g.setClip(0, 0, 240, 320);
	}
	
	/* 以下部分是游戏逻辑处理 */
	
	/*
	 * clear: 重置游戏控制状态信息，回到准备游戏的状态（保留关卡）
	 * resetGame: 完全重置游戏，关卡也回到第一关
	 */
	private void clear() {
		// Unlike resetGame, this keeps level. It runs whenever WIN is left.
		try {
			this.playMillis = 0;
			this.pauseStart = 0;
			this.elapsedMillis = 0;
			this.levelStart = 0;
			this.clearing = 0;
			this.clearStep = 0;
			this.board = null;
			this.cursor.index = 0;
			this.computerColumn = -1;
		} catch (Exception e) {
			this.state = State.ERROR;
		}
	}
	
	/**
	 * Also returns level to 0. It is used when quitting from pause, after the last level, and
	 * after a loss.
	 */
	private void resetGame() {
		try {
			this.playMillis = 0;
			this.pauseStart = 0;
			this.elapsedMillis = 0;
			this.levelStart = 0;
			this.clearing = 0;
			this.clearStep = 0;
			this.board = null;
			this.cursor.index = 0;
			this.computerColumn = -1;
			this.level = 0;
		} catch (Exception e) {
			this.state = State.ERROR;
		}
	}
	
	private void playComputerMove() {
		byte column = this.board.computerPlace();
		// Skips full columns, wrapping after the last of the 7.
		while (this.board.getColumnHeight(column) - 1 < 0) {
			// For example, if the chosen column 6 is full, the search moves on to column 0.
			++column;
			if (column == 7)
				column = 0x00;
		}
		// The piece is placed tentatively so isFull and checkWin can see it, and remaining is
		// reduced at the same time.
		this.board.setCell(BoardCell.COMPUTER, (byte)(this.board.getColumnHeight(column)-1), column);
		this.board.remaining--;
		// On a draw or a loss the piece stays on the board, so the end screen shows it.
		if (this.board.isFull() == true) {
			this.setState(State.DRAW);
			return;
		}
		if (this.board.checkWin((byte)(this.board.getColumnHeight(column)-1), column, BoardCell.COMPUTER) == true) {
			this.setState(State.GAMEOVER);
			return;
		}
		// Otherwise the piece is removed again, and the drop animation in drawFrame places it for
		// good when it lands.
		this.board.setCell(BoardCell.EMPTY, (byte)(this.board.getColumnHeight(column)-1), column);
		// Moves the cursor right past any columns of height 0 so that it does not rest on a full
		// column.
		while(this.board.columnHeights[this.cursor.index] == 0) {
			this.cursor.next();
		}
		// tick = 1 together with computerColumn = column starts the computer's drop animation on the
		// next frame.
		tick = 1;
		this.computerColumn = column;
	}
	
	public final boolean isLocked() {
		return false;
	}

	/**
	 * Routes a key mask according to the current state, testing it against the Keys constants with
	 * hasKey.
	 */
	public final void handleKeys(int key) {
		switch (this.state) {
		case State.VOLUME_OPTION:
			if (hasKey(key, Keys.SOFT1) == true)  {
				this.soundOff = 0x00;
				this.playMusic("/sound/game.mid", -1);
				// Where the sound screen returns depends on nextState. From -1 (first launch) it
				// goes to the press-any-key screen, and from MAIN_MENU it returns to the menu.
				// From GAME it returns to pause with nextState still GAME, so the board survives
				// resuming.
				switch (this.nextState) {
				case -1:
					this.setState(State.PRESS_ANY_KEY);
					break;
				case State.MAIN_MENU:
					this.setState(this.nextState);
					this.nextState = -1;
					break;
				case State.GAME:
					this.setState(State.PAUSED);
					break;
				}
			}
			else if (hasKey(key, Keys.SOFT2) == true)  {
				this.soundOff = 0x01;
				this.musicPlayer.stop();
				switch (this.nextState) {
				case -1:
					this.setState(State.PRESS_ANY_KEY);
					break;
				case State.MAIN_MENU:
					this.setState(this.nextState);
					this.nextState = -1;
					break;
				case State.GAME:
					this.setState(State.PAUSED);
					break;
				}
			}
			break;
		case State.MAIN_MENU:
			if (this.exitShown) {
				if (hasKey(key, Keys.SOFT1) == true) {
					this.musicPlayer.stop();
					GameMidlet.exitGame();
				} else if (hasKey(key, Keys.SOFT2) == true) {
					this.exitShown = false;
				}
			} else {
				if (hasKey(key, Keys.UP) == true) {
					menuSelector.previous();
					this.tick = 1;
				} else if (hasKey(key, Keys.DOWN) == true) {
					menuSelector.next();
					this.tick = 1;
				} else if (hasKey(key, Keys.SELECT) == true) {
					// 进入确认选项
					switch (menuSelector.index) {
					case 0: // 开始游戏
						// The game starts only once item 0 has been bought. Otherwise a purchase
						// is requested and the menu stays open.
						if (!Purchases.store.isBought(0)) {
							Purchases.store.requestPurchase(0, this);
							return;
						}
						this.setState(State.GAME);
						break;
					case 1: // 声音
						this.nextState = State.MAIN_MENU;
						this.setState(State.VOLUME_OPTION);
						break;
					case 2: // 记录
						this.nextState = State.MAIN_MENU;
						this.setState(State.RECORDS);
						break;
					case 3: // 帮助
						this.nextState = State.MAIN_MENU;
						this.setState(State.HELP);
						break;
					case 4: // 关于
						this.nextState = State.MAIN_MENU;
						this.setState(State.ABOUT);
						break;
					case 5: // 进度
						this.nextState = State.MAIN_MENU;
						this.setState(State.PROGRESS);
						break;
					case 6:
						this.exitShown = true;
						break;
					case 7:
						this.exitShown = true;
						break;
					}
					// Resets the highlight counter after any selection.
					this.tick = 0;
				}
			}
			break;
		case State.EXTRA:
			handleExtraKey(key);
			break;
		case State.PRESS_ANY_KEY:
			// Any nonzero key leaves the prompt.
			if (key != 0) {
				this.setState(State.MAIN_MENU);
			}
			break;
		case State.RECORDS:
			if (hasKey(key, Keys.SOFT2) == true) {
				this.setState(this.nextState);
				this.nextState = -1;
			}
			break;
		case State.HELP:
			if (hasKey(key, Keys.UP) == true) {
				if (this.helpPage > 0)
					this.helpPage--;
			}
			else if (hasKey(key, Keys.DOWN) == true) {
				if (this.helpPage < 1)
					this.helpPage++;
			}
			else if (hasKey(key, Keys.SOFT2) == true) {
				switch (this.nextState) {
				case State.MAIN_MENU:
					this.setState(this.nextState);
					this.nextState = -1;
					break;
				case State.GAME:
					this.setState(State.PAUSED);
					break;
				}
			}
			break;
		case State.ABOUT:
			if (hasKey(key, Keys.SOFT2) == true) {
				this.setState(this.nextState);
				this.nextState = -1;
			}
			break;
		case State.PROGRESS:
			if (hasKey(key, Keys.SOFT2) == true) {
				this.setState(this.nextState);
				this.nextState = -1;
			}
			break;
		case State.GAME:
			// Input is ignored while a piece is falling (tick not 0) or while the clear animation
			// is running.
			if (this.tick == 0 && this.clearing == 0) {
				if (hasKey(key, Keys.LEFT) == true) {
					// The do/while always moves at least one column and keeps going past columns
					// of height 0.
					do {
						this.cursor.previous();
					} while (this.board.columnHeights[this.cursor.index] == 0);
				}
				else if (hasKey(key, Keys.RIGHT) == true) {
					do {
						this.cursor.next();
					} while (this.board.columnHeights[this.cursor.index] == 0);
				}
				else if (hasKey(key, Keys.FIRE) == true) {
					// 放置棋子（若可）
					if (this.board.getColumnHeight(this.cursor.index) == 0)
						break;
					// The piece is placed tentatively so the draw and win checks can see it. On a
					// win it stays on the board for paintWin; otherwise it is removed and animated
					// in from the top.
					this.board.setCell(BoardCell.USER, (byte)(this.board.getColumnHeight(this.cursor.index)-1), this.cursor.index);
					this.board.remaining--;
					// 检查状态
					if (this.board.isFull() == true) {
						this.setState(State.DRAW);
					}
					else if (this.board.checkWin((byte)(this.board.getColumnHeight(this.cursor.index)-1), this.cursor.index, BoardCell.USER) == true) {
						if (this.level < 6)
							this.nextState = State.GAME;
						this.setState(State.WIN);
						// The run time is stored in whole seconds, and the smaller of last and
						// best is kept as best. A win on the highest unlocked level unlocks one
						// more; for example, a count of 2 and level 2 gives 3. All 13 values are
						// saved in the layout the constructor reads.
						this.times[this.level] = this.elapsedMillis/1000L;
						if (this.times[this.level] < this.bestTimes[this.level])
							this.bestTimes[this.level] = this.times[this.level];
						final long[] values = new long[6*2+1];
						for(int i=0; i<6;i++) {
							values[i] = this.times[i];
							values[i+6] = this.bestTimes[i];
						}
						if (this.unlockedLevels <= this.level)
							++this.unlockedLevels;
						values[values.length - 1] = this.unlockedLevels;
						this.recordStorage.saveValues(values);
					}
					else {
						this.board.setCell(BoardCell.EMPTY, (byte)(this.board.getColumnHeight(this.cursor.index)-1), this.cursor.index);
						while(this.board.columnHeights[this.cursor.index] == 0) {
							this.cursor.next();
						}
						// With computerColumn at -1, a tick of 1 starts the user's drop on the
						// next frame.
						tick = 1;
					}
				}
				else if (hasKey(key, Keys.SOFT1) == true) {
					// 暂停时存储的上一个游戏场景状态
					this.nextState = State.GAME;
					// pauseStart marks when the game clocks stop, and the PAUSED handlers add the
					// gap back on resume.
					this.pauseStart = System.currentTimeMillis();
					this.setState(State.PAUSED);
				}
			}
			break;
		case State.WIN:
			break;
		case State.GAMEOVER:
			break;
		case State.PAUSED:
			if (this.quitShown == true) {
				if (hasKey(key, Keys.SOFT1)) {
					// 返回主菜单
					this.resetGame();
					this.nextState = -1;
					this.quitShown = false;
					setState(State.MAIN_MENU);
				} else if (hasKey(key, Keys.SOFT2)) {
					this.quitShown = false;
				}
				break;
			}
			if (hasKey(key, Keys.UP) == true)
				this.pauseSelector.previous();
			if (hasKey(key, Keys.DOWN) == true)
				this.pauseSelector.next();
			if (hasKey(key, Keys.SELECT) == true)  {
				switch (this.pauseSelector.index) {
				case PauseIndex.CONTINUE:
					// Shifts both clocks by the pause length; a 5 s pause moves playMillis and
					// levelStart 5000 ms later. GAME is then entered while nextState is still
					// GAME, so the board is kept, and nextState is cleared only afterwards.
					this.playMillis += System.currentTimeMillis() - this.pauseStart;
					this.levelStart += System.currentTimeMillis() - this.pauseStart;
					setState(State.GAME);
					this.nextState = -1;
					break;
				case PauseIndex.HELP:
					// nextState stays GAME, so HELP and VOLUME_OPTION come back to this menu when
					// closed.
					this.setState(State.HELP);
					break;
				case PauseIndex.MUSIC:
					this.setState(State.VOLUME_OPTION);
					break;
				case PauseIndex.TO_MENU:
					// 发送退出对话框
					this.quitShown = true;
					break;
				}
			}
			// SOFT2 resumes in the same way as CONTINUE.
			if (hasKey(key, Keys.SOFT2) == true) {
				this.playMillis += System.currentTimeMillis() - this.pauseStart;
				this.levelStart += System.currentTimeMillis() - this.pauseStart;
				this.setState(State.GAME);
				this.nextState = -1;
			}
			break;
		case State.LOGO_POP:
			// The soft keys count only once the sound prompt is on screen.
			if (stageFrame >= 10) {
				if (hasKey(key, Keys.SOFT1)) {
					soundOff = 0x00;
					this.playMusic("/bbx/sound1.mid", 1);
					this.setState(State.LOGO_POPREL);
				} else if (hasKey(key, Keys.SOFT2)) {
					soundOff = 0x01;
					this.setState(State.LOGO_POPREL);
				}
			}
			break;
		}
	}
	
	/**
	 * Advances the per-frame counters and clocks. State changes made here go through setState in
	 * the same way as those made from keys.
	 */
	public final void update() {
		switch (this.state) {
		case State.SPLASH:
			this.splashFrame++;
			// The splash runs for 41 frames and then opens the sound screen.
			if (this.splashFrame > 40) {
				this.splashFrame = 0;
				setState(State.VOLUME_OPTION);
			}
			break;
		case State.PROGRESS:
			this.tick++;
			// tick cycles through 0–7 for the house animation.
			if (this.tick == 8) {
				this.tick = 0x00;
			}
			break;
		case State.GAME:
			this.elapsedMillis = System.currentTimeMillis() - this.playMillis;
			// 关卡时间到了就开始消除动画
			if (this.level != 0) {
				if (System.currentTimeMillis() - this.levelStart >= Assets.levelSeconds[this.level]*1000) {
					this.levelStart = System.currentTimeMillis();
					this.clearing = 0x01;
				}
			}
			break;
		case State.WIN:
			tick++;
			// After 62 frames a level below 5 moves on to the next level; after level 5 the game
			// resets and returns to the menu.
			if (tick >= 62) {
				tick = 0;
				if (this.level < 5)
				{
					this.level++;
					setState(State.GAME);
				} else {
					this.resetGame();
					setState(State.MAIN_MENU);
				}
			}
			break;
		case State.DRAW:
			tick++;
			if (tick >= 62) {
				tick = 0;
				setState(State.MAIN_MENU);
			}
			break;
		case State.GAMEOVER:
			tick++;
			// After 50 frames a loss restarts the game from level 0.
			if (tick >= 50) {
				tick = 0;
				// 重新开始
				this.resetGame();
				setState(State.GAME);
			}
			break;
		}
	}
	
	public final void onVisibilityChanged(boolean visible) {
		// Hiding freezes the game clocks the same way pausing does: pauseStart is taken on hide,
		// and the gap is added to playMillis and levelStart on show.
		if (visible == false) {
			if (this.state == State.GAME)
				this.pauseStart = System.currentTimeMillis();
			this.musicPlayer.stop();
		}
		else {
			if (this.soundOff == 0x00)
				this.playMusic("/sound/game.mid", -1);
			if (this.state == State.GAME) {
				this.playMillis += System.currentTimeMillis() - this.pauseStart;
				this.levelStart += System.currentTimeMillis() - this.pauseStart;
			}
		}
	}
	
	// 其他处理
	
	private static final class State {
		
		/**
		 * Values of state. Before the constructor's first setState the field is still 0, which
		 * matches no constant here.
		 */
		public static final byte SPLASH = 1;
		public static final byte SPLASH_HOLD = 2;
		public static final byte VOLUME_OPTION = 3;
		public static final byte MAIN_MENU = 4;
		public static final byte EXTRA = 5;
		public static final byte RECORDS = 6;
		public static final byte HELP = 7;
		public static final byte ABOUT = 8;
		public static final byte PROGRESS = 9;
		public static final byte GAME = 10;
		public static final byte WIN = 11;
		public static final byte DRAW = 12;
		public static final byte GAMEOVER = 13;
		public static final byte PAUSED = 14;
		public static final byte ERROR = 15;
		public static final byte PRESS_ANY_KEY = 16;
		/**
		 * The intro states use 100 and 101, and leaving either one resets introStage and
		 * stageFrame.
		 */
		public static final byte LOGO_POP = 100;
		public static final byte LOGO_POPREL = 101;
	}
	
	private static class PauseIndex {
		
		/**
		 * The order matches the pause menu rows, which are drawn at y 95 + 37 * index.
		 */
		public static final byte CONTINUE = 0;
		public static final byte HELP = 1;
		public static final byte MUSIC = 2;
		public static final byte TO_MENU = 3;
	}
	
	private static class Keys {
		
		public static final int SOFT1 = 32768;
		public static final int SOFT2 = 65536;
		public static final int UP = 1028;
		public static final int DOWN = 2304;
		public static final int LEFT = 4112;
		public static final int RIGHT = 8256;
		public static final int FIRE = 16416;
		/**
		 * SELECT is the bitwise union of the FIRE and SOFT1 masks.
		 */
		public static final int SELECT = FIRE | SOFT1;
	}
	
	private static final class BoardCell {

		/**
		 * Cell codes stored in board.grid. paintBoard uses (code - 1) * 18 as the tile offset and
		 * skips EMPTY.
		 */
		public static final byte COMPUTER = 0x02;
		public static final byte EMPTY = 0x00;
		public static final byte USER = 0x01;
	}

}
