/*
 * Full-screen MIDP canvas that shows a menu screen (background, text, buttons) before the game
 * starts or when it exits, then hands control back to the DRMI interface. start or end calls
 * initAll, which reads JAD properties into propBank and intBank, loads lang.txt strings and images
 * through init and computes layout with calcPositions; changeMenu then sets up the menu and a new
 * thread runs run. Each pass of run calls handleKeys, repaints through paint, drawMenu and
 * drawBack, and checks the flags that lead to loadVservAd, DRMStartGame or DRMQuit. Key and
 * pointer callbacks on the event thread write keyPressed, keyLast and keyTime, which the loop
 * thread reads. Static flags in FASTTrigger are set around each of these steps.
 */
package drm;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class DRMCanvas extends Canvas implements Runnable
{

    /**
     * When true, the constructor keeps no game display and start opens mMAIN without pausing the
     * app; when false, the constructor saves the current Displayable and start pauses the app
     * after the loop thread starts.
     */
    public static boolean isFirstStart=true;

    //APPLICATION VARIABLES
    DRMI drmInterface;

    /**
     * Written from outside; run reads bannerReady and noBanner only while curMenu is mPLAY.
     * bannerReady sets forwardToAd, and noBanner either quits or starts the game, depending on
     * quitting.
     */
    public boolean bannerReady = false;
    public boolean noBanner = false;
    /**
     * While true, keyReleased ignores releases, so keyLast and keyTime keep their values.
     */
    public boolean forwardToAd = false;

    /**The midlet this canvas is running in.*/
    private MIDlet midlet;
    private final boolean cheat = true;     //if to enable cheats
    private final boolean hardcoded = false;               //hardcoded values
    /**
     * State for readData: testFormat makes the next read sniff a byte-order mark, unicodeFormat
     * then selects two-byte reads, and utfFormat marks the read text for fixUTF8. init resets
     * unicodeFormat and testFormat before it reads lang.txt.
     */
    private boolean unicodeFormat = true; 
    private boolean utfFormat = false;
    private boolean testFormat = true;
    /**
     * Cycled 0, 1, 2 by the '#' key in handleKeys; paint calls drawDebug while it is nonzero.
     */
    private int debug = 0;              //debug mode
    private String subVersion = "|v0.1.0";   //sub version of the program
    private String errorStr;            //string of the last error
    /**
     * Set by sizeChanged, but calcPositions overwrites both values with getWidth and getHeight on
     * every paint.
     */
    private int screen_width, screen_height; 
    private Thread thread;              //the main thread
    /**
     * Resource folder prefix used for lang.txt and the png files loaded in init.
     */
    private final String baseDir = "/Fun4Free";
    private Font font;

    //KEYS
    private final int K_UP=-1, K_DOWN=-2, K_LEFT=-3, K_RIGHT=-4, K_FIRE=-5,
                      K_SOFT_LEFT = -6, K_SOFT_RIGHT = -7;
    /**
     * handleKeys stores this in quitGame when the buy request cannot be made; run decrements it
     * once per pass, so quit runs about ten passes later, each at least 20 ms long because of
     * doSync(20).
     */
    private final int QUIT_DELAY = 10;      //number of main loop passes before quitting
    /**
     * keyPressed is consumed and cleared by handleKeys on each pass. keyLast and keyTime record
     * the held up or down key and when it was pressed, for auto-repeat.
     */
    private int keyPressed, keyReleased, keyLast;
    private long keyTime;
    /**
     * active becomes true at the end of init; run loops while it is true, and paint draws nothing
     * while it is false. quit, quitAll and startGame clear it before freeing the banks.
     */
    private boolean paused = false, active = false, startGame=false,
                    quitting = false;
    /**
     * -1 means no quit pending, and a positive value is a countdown of loop passes. paint skips
     * drawing when it is 0, and quit resets it to -1.
     */
    private int quitGame = -1;
     
    /**
     * Slot indexes into propBank; initAll builds the JAD property name for each slot as "FAST-"
     * plus a suffix chosen per slot.
     */
    private final int NUM_PROPERTIES = 10;
    private final int pWRAPPER_VERS = 0;
    private final int pSERVER_ADDR = 1;
    private final int pGAME_ID = 2;
    private final int pGAME_NAME = 3;
    private final int pMENU_MASK = 4;
    private final int pDIRECT_URL = 5;
    private final int pTOUCH_SUPPORT = 6;
    private final int pBACKGROUND_IMAGE = 7;
    private final int pGLOBAL_IGNORE_TIME = 8;
    private final int pTRIGGER = 9;
 
    /**
     * JAD property values by slot; a slot stays null when the property is missing or the read
     * throws.
     */
    private String[] propBank = null;

    /**
     * Slot indexes into intBank; the color slots hold 0xRRGGBB values and the two time slots hold
     * milliseconds.
     */
    private final int NUM_INTS = 11;
    private final int iBACK_COLOR = 0;
    private final int iCHOICE_COLOR = 1;
    private final int iTITLE_COLOR = 2;
    private final int iBODY_COLOR = 3;
    private final int iGRADIENT_COLOR = 4;
    private final int iTICKER_COLOR = 5;
    private final int iBORDER_COLOR = 6;
    private final int iINNER_COLOR = 7;
    private final int iMENU_WAIT_TIME = 8;
    private final int iMENU_ERROR_TIME = 9;
    private final int iAD_COLOR = 10;

    /**
     * Each slot i can be replaced by the JAD property "Fun4Free-Int" followed by i, parsed as a
     * decimal integer.
     */
    private int[] intBank = null;
    
    private final int MAX_ADS = 4;
    private final int iAD0 = 0;
 
    private final int MAX_GAMES = 1;
    /**
     * Image slot drawn by drawBack as imgBank[iGAME0 + drawad]; changeMenu reserves text lines for
     * its height in mGAMES.
     */
    private final int iGAME0 = 10;
 
    private final int MAX_IMAGES = 24;
 
    /**
     * Fixed imgBank slots; init fills only iBAR, iBUTTON_OFF and iBUTTON_ON, each from its own
     * png.
     */
    private final int iTITLE = 20;
    private final int iBAR = 21;
    private final int iBUTTON_OFF = 22;
    private final int iBUTTON_ON = 23;
    
    private Image[] imgBank = null;
    
    /**
     * Tile numbers inside bar.png, which drawTile treats as a vertical strip of square tiles with
     * sides equal to the image width.
     */
    private final int tARROW_UP=0, tARROW_DOWN=1;
    private final int tBACK=2, tUP=3, tBLANK=4, tCENTER=5, tDOWN=6,
                      tAD0 = 7, tAD1 = 8, tAD2=9;
    
    private final int MAX_STRINGS = 4;
    private String[] strBank = null;

    private final int MAX_TEXT_ID = 2;
    /**
     * Text drawn instead of the body and buttons while textMode is true; curTextId picks the
     * entry.
     */
    private String[] curText = null;
    private int curTextId;

    private int fontHeight;
    private int multilineFontHeight;
    
    private final int MAX_MULTILINE = 50;
    /**
     * Two shorts per wrapped line, filled by calcMultiline: entry 2k holds the start index of line
     * k in the body string and entry 2k+1 holds its exclusive end; multilineCount is the number of
     * lines.
     */
    public short[] multilineData;
    public int multilineCount=0;
    
    public Font multilineFont=null;

    /**
     * Layout values set by calcPositions on each paint: PY values are y coordinates, DY values are
     * heights or widths, and PX values are x coordinates.
     */
    private int spacerDX=2, spacerDY=2,
                tickerPX=0,
                titlePY, subtitlePY, adPY, tickerPY, scrollingPY,
                choicePY, barPY, bodyDY, animX, //see function calcPositions
                multilineDX, multilineDY, multilineRowDY,  rowDY, multilinePX, multilinePY;
    /**
     * Menu state: curChoice is the selected button, firstChoice and lastChoice bound the visible
     * button window, numLines is the scrollable height in rows, numMultilines the wrapped body
     * lines, maxLines the rows that fit and curLine the scroll offset.
     */
    private int curMenu=-1, oldMenu=-2,
                curChoice = 0, oldChoice = 0, maxChoice=0,
                firstChoice = 0, lastChoice = 0,
                menuAnim = 0,
                numLines = 0, numMultilines = 0, maxLines = 0, curLine = 0;
    /**
     * Absolute time in milliseconds; once it has passed, handleKeys acts as if fire were pressed.
     * 0 disables it.
     */
    private long menuTimer = 0;
    /**
     * updateChoice clamps curLine to its range while menuBlock is true and wraps it around when
     * false; textMode makes drawBack draw curText instead of the body and buttons.
     */
    private boolean menuBlock = false, textMode = false;

    //Menus
    private final int TITLE = 0, BODY = 1, OPT = 2;
    /**
     * Menu ids index menuMap rows, and only rows for mMAIN, mPLAY and mEXIT exist.
     * changeMenu(mPLAY) returns before it touches menuMap.
     */
    private final int mMAIN = 0, mPLAY = 1, mEXIT = 2, mBUY=3, mTIP=4,mHELP=5, mGETIT=6,
                      mTHISGAME_EMAIL=7, mTHISGAME_SMS=8, 
                      mCONNECTING=9, mERROR=10, mSTART=11 ,
                      mUPDATE=12, mDOWNLOADING=13,mGAMES=14;
    private final int mTIP_NAME=15,mTIP_NUMBER=16, mTIP_SENT=17, mEXPIRED=18, 
                        mBOUGHT=19,mYOUR_NUMBER=20, mTIP_EMAIL=21, mCANNOT_BUY=22,
                        mPOPUP=23,
                        mINIT=24;
    
    //String ids
    private final int sNULL = -1, sTICKER = 0, sPLAY = 1, sBUY = 2, sEXIT = 3;
    
    /**
     * Display that was current when the canvas was built after the first start; null on the first
     * start.
     */
    public Displayable theGameDisplay = null;
    int[][] menuMap;

    public Displayable getTheSavedGameDisplay()
    {
     return theGameDisplay;
    }
    
/**
 * Builds the menu table and stores the interface. iface must also be the MIDlet, because it is
 * cast to MIDlet here on later starts and in initAll.
 */
public DRMCanvas(DRMI iface)
{
   super();
   //first, store environment parameters & create object
   menuMap = new int[][] {
   //Title    Body    Buttons (& Menu actions)
   {sNULL,    sNULL,  sPLAY,sBUY},
   {sNULL,    sNULL,  sNULL},
   {sNULL,    sNULL,  sEXIT,sBUY}
   };
   drmInterface = iface;
   if (isFirstStart)
   {
    theGameDisplay = null;
   }
   else
   {
    theGameDisplay = Display.getDisplay((MIDlet)iface).getCurrent();
   }
}

//////////////////////////////////
//    JAVA (AUTO) FUNCTIONS     //
//////////////////////////////////

    protected void sizeChanged(int w, int h) 
    {
        // Kept only until the next paint, because calcPositions reads the size again.
        screen_width = w;
        screen_height = h;
    }
 
    //other functions
    public void initAll()
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        propBank = new String[NUM_PROPERTIES];
        intBank = new int[NUM_INTS];
        imgBank = new Image[MAX_IMAGES];

        strBank = new String[MAX_STRINGS];

        curText = new String[MAX_TEXT_ID];
        // Empty strings let textMode measure and draw curText without null checks.
        for (int i = 0; i < MAX_TEXT_ID; i++) { curText[i] = ""; }

              // Defaults; iAD_COLOR is set explicitly, and every intBank slot stays at these
              // values unless a JAD property replaces it.
              intBank [iAD_COLOR] = 0x000000; //ad_color

              intBank [iBACK_COLOR] = 0x3994E7; //back_color
              intBank [iCHOICE_COLOR] = 0xFFFF00; //choice_color
              intBank [iTITLE_COLOR] = 0xFFFFFF; //title_color
              intBank [iBODY_COLOR] = 0x9FD1FF; //body_color
              intBank [iGRADIENT_COLOR] =  0x044389; //bottom of gradient , gradient_color 
              intBank [iTICKER_COLOR] = 0xFFFFFF; //ticker_color

              intBank [iBORDER_COLOR] = 0x033063; //border_color
              intBank [iINNER_COLOR] = 0x73B3EE; //inner_color
              intBank [iMENU_WAIT_TIME] =  5000; //wait time each menu in millis
              intBank [iMENU_ERROR_TIME] =  30000; //wait time if download error in millis


        // Sized for MAX_MULTILINE start and end pairs.
        multilineData = new short [MAX_MULTILINE*2];
        multilineFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    

        //read in values
        for (int pr  = 0; pr < NUM_PROPERTIES; pr++) 
        {
            // For example, slot pDIRECT_URL reads the property "FAST-GMA". A missing property
            // gives null, and a failed cast of the interface is swallowed, which also leaves the
            // slot null.
            String st = "FAST-";
            switch (pr) 
            {
              case pWRAPPER_VERS:   st += "WrapperVers"; break;
              case pSERVER_ADDR:   st += "ServerAddr"; break;
              case pGAME_ID: st += "GameID"; break;
              case pGAME_NAME: st += "GameName"; break;
              case pMENU_MASK: st += "MenuMask"; break;
              case pDIRECT_URL: st += "GMA"; break;
              case pTOUCH_SUPPORT: st += "TouchSupport"; break;
              case pBACKGROUND_IMAGE: st += "BackgroundImage"; break;
              case pGLOBAL_IGNORE_TIME: st += "GlobalIgnoreTime"; break;
              case pTRIGGER: st += "Trigger"; break;
            }
            try 
            {
             midlet = (MIDlet) drmInterface;
             propBank[pr]  = midlet.getAppProperty(st);
            } catch (Exception e) { }
        }
        for (int i = 0; i < NUM_INTS; i++) 
        {
            // Integer.parseInt is decimal, so a color must be given in decimal: white 0xFFFFFF is
            // written 16777215. A value that does not parse leaves the default in place.
            String st = "Fun4Free-Int"+i;
            try 
            {
             midlet = (MIDlet) drmInterface;
             if (midlet.getAppProperty(st)!=null)
            
             {
                try 
                {
                    intBank[i] = Integer.parseInt(midlet.getAppProperty(st));
                } catch (Throwable t) { }
            }
            } catch (Exception e) {}
        }

        System.gc();
        
    
        // init returns true on every path, even when resources fail to load, so calcPositions
        // always runs after it.
        if (!init()) { 
            return;
        }
        calcPositions();
    }
    
    /**
     * Drops the banks and fonts; the quit and start paths clear active first, so run and paint
     * stop using the banks before they become null.
     */
    public void freeAll() 
    {
     try 
     {
        font = null;
        propBank = null;
        intBank = null;
        imgBank = null;
        strBank = null;

        multilineData = null;
        multilineFont = null;
        System.gc();
    } catch (Throwable th) { }
    }
 
 
    /**
     * Stores the mapped key for handleKeys; keyLast and keyTime start the 500 ms auto-repeat timer
     * that handleKeys checks.
     */
    public void keyPressed(int keyCode) 
    {
        keyPressed = getKey(keyCode);
        keyLast = keyPressed;
        keyTime = System.currentTimeMillis();
    }
    /**
     * Clearing keyLast and keyTime stops auto-repeat once the key is released.
     */
    public void keyReleased(int keyCode) 
    {
        if (!forwardToAd)
        {
                keyReleased = getKey(keyCode);
                keyLast = 0;
                keyTime = 0;
            }
    }
    /**
     * Dragging and pressing only move the selection; the choice is activated on release.
     */
    public void pointerDragged(int x, int y) 
    {
        getChoicePointed(y);
    }
    public void pointerPressed(int x, int y) 
    {
        getChoicePointed(y);
    }
    public void pointerReleased(int x, int y) 
    {
        if (getChoicePointed(y) >= 0) 
        {
            // getKey maps KEY_NUM5 to K_FIRE, so tapping a button acts like pressing fire.
            keyPressed(KEY_NUM5);
        }
    }
    
    /**
     * Maps a touch y position to a button row and selects it. Touch is ignored while curMenu is
     * mPLAY.
     */
    int getChoicePointed(int py) 
    {
        if(curMenu==mPLAY)
        {
            return -1;
        }
        // Example: choicePY 122, rowDY 38 and maxChoice 2 accept y from 122 to 197; y 170 gives
        // (170 - 122) / 38 = 1, the second button. rowDY is at least 2 because spacerDY is at
        // least 1, so the division is safe.
        if (py >= choicePY && py < choicePY + maxChoice*rowDY) 
        {
            curChoice = (py - choicePY) / rowDY;
            return curChoice;
        } 
        else 
        {
            return -1;
        }
    }
    
    
    /**
     * Checks number keys first, then game actions, then a list of absolute key codes treated as
     * select; any other code is returned unchanged, so for example '#' reaches handleKeys as the
     * character code.
     */
    public final int getKey(int keyCode) 
    {
        switch (keyCode) 
        {
            case KEY_NUM2: 
                return K_UP;
            case KEY_NUM8: 
                return K_DOWN;
            case KEY_NUM4: 
                return K_LEFT;
            case KEY_NUM6: 
                return K_RIGHT;
            case KEY_NUM5: 
                return K_FIRE;
        }
        int keyGameAction = getGameAction(keyCode);
        switch (keyGameAction) 
        {
            case Canvas.LEFT: 
                return K_LEFT;
            case Canvas.RIGHT: 
                return K_RIGHT;
            case Canvas.UP: 
                return K_UP;
            case Canvas.DOWN: 
                return K_DOWN;
            case Canvas.FIRE: 
                return K_FIRE;
        }
        //device specific select / soft keys
        switch (Math.abs(keyCode)) 
        {
            case 1: 
            case 4: 
            case 6: 
            case 7: 
            case 21: 
            case 22: 
            case 202: 
            case 203: 
                return K_FIRE;
            default: 
                return keyCode;
        }
    }
    
    
    /**
     * Reports false before init has run.
     */
    public boolean pauseApp() 
    {
        if (!active) 
        {
            return false;
        }
        paused = true;
        return true;
    }
    
    /**
     * Opens the pre-game dialog: on the first start it always shows mMAIN; later it shows mMAIN
     * only when FASTTrigger.shallShowDialog is set, and otherwise changeMenu(mPLAY) requests an ad
     * at once.
     */
    public void start() 
    {
        FASTTrigger.isInDialog = true;
        quitting=false;
        setFullScreenMode(true);
        initAll();
          
        if(isFirstStart)
        {
         changeMenu(mMAIN);     
        }
        else
        {
        if (FASTTrigger.shallShowDialog)
        changeMenu(mMAIN);    
        else
        changeMenu(mPLAY);
        }
        boolean touch = (propBank[pTOUCH_SUPPORT] != null && propBank[pTOUCH_SUPPORT].charAt(0) != '0');
        thread = new Thread(this);
        thread.start();
     
        // The game is paused only after the menu thread is running, and only on starts after the
        // first.
        if (!isFirstStart)
        {
        if(FASTTrigger.isDebug) System.out.println("DRMCanvas. Pause the game app");
        drmInterface.pauseTheAppNow();  
        }
        
    }
    
    /**
     * Opens the exit dialog: quitting makes the ad return path and the noBanner path call quit
     * instead of starting the game. The global trigger ignore timer is stopped and
     * FASTGlobalIgnore is set before the exit menu is shown and an ad is requested.
     */
    public void end()
    {
        quitting=true;
        FASTTrigger.isInDialog = true;
        FASTTrigger.theFASTTriggerInstance.stopGlobalTriggerIgnoreTimer();
	FASTTrigger.FASTGlobalIgnore = true;
        setFullScreenMode(true);
        initAll();
        changeMenu(mEXIT);
        boolean touch = (propBank[pTOUCH_SUPPORT] != null && propBank[pTOUCH_SUPPORT].charAt(0) != '0');
        drmInterface.loadVservAd(this);
        thread = new Thread(this);
        thread.start();
    }
    
    
    /**
     * Yields, then sleeps at least 5 ms; run passes 20, which limits the loop to at most about 50
     * passes a second. An interrupted sleep is ignored.
     */
    final void doSync(long delay) 
    {
        try 
        {
            Thread.yield();
            if (delay > 5) 
            {
                Thread.sleep(delay);
            } 
            else 
            {
                Thread.sleep(5);
            }
        } 
        catch (Exception e) 
        {
        }
    }
    
    /**
     * Returns the next character code of the stream, or -1 at end of stream or on any error, such
     * as a null stream for a missing resource. In two-byte mode the first byte is the low byte:
     * bytes 41 00 give 0x41, 'A'.
     */
    int readData(InputStream str) 
    {
        try 
        {
            if (unicodeFormat || testFormat) 
            {
                int w, w1;
                w = str.read();
                // Only the first call after init sniffs the byte-order mark. A first byte of 0xFF
                // or 0xFE selects two-byte mode and skips the second mark byte. EF BB BF selects
                // single-byte mode with utfFormat set. Any other first byte selects single-byte
                // mode and is returned as the first character.
                if (testFormat) 
                {
                    testFormat = false;
                    if (w == 0xFF || w == 0xFE) 
                    {
                        unicodeFormat = true;
                        w = str.read();
                        w = str.read();
                    } 
                    else 
                    {
                        unicodeFormat = false;
                        if (w == 0xEF) 
                        {
                            w = str.read();
                            if (w == 0xBB) 
                            {
                                w = str.read();
                                if (w == 0xBF) 
                                {
                                    w = str.read();
                                    utfFormat = true;
                                }
                                return w;
                            } 
                            else 
                            {
                                return w;
                            }
                        } 
                        else 
                        {
                            return w;
                        }
                    }
                }
                if (w<0)
                {
                    return -1;
                }
                w1 = str.read();
                if (w1<0)
                {
                    return -1;
                }
                return (w & 0xFF) | ((w1 & 0xFF) << 8);
            } 
            else 
            {
                return str.read();
            }
        } 
        catch (Throwable th) 
        {
            return -1;
        }
    }
    
    /**
     * Reads lines of lang.txt into strBank, stopping each line at CR, LF or end of data. One
     * leading CR or LF is skipped per line, so "Hi\r\nPlay" gives "Hi" and "Play". If the file is
     * missing, readData returns -1 at once, so every entry becomes "" and the close failure is
     * swallowed.
     */
    private boolean init() 
    { 
        try 
        { 
            unicodeFormat = true;
            testFormat = true;
            InputStream s = getClass().getResourceAsStream(baseDir+"/lang.txt");
            for (int i = 0; i < MAX_STRINGS; i++) 
            {
                StringBuffer sb = new StringBuffer ();
                int w = readData(s);
                if (w == '\n' || w == '\r') 
                      { w = readData(s); }
                while (w != -1 && w != '\n' && w != '\r') 
                {
                    sb.append ((char) w);
                    w = readData (s);
            }
                // In single-byte mode each char holds one raw byte, so UTF-8 text must be decoded
                // afterwards by fixUTF8.
                strBank [i] = (utfFormat ? fixUTF8(sb.toString()) :
                                           sb.toString());
            }
            s.close();
        } catch (Throwable w) {
        }
  
        try 
        {
            // Each image load has its own try, so a missing png leaves only its own slot null.
            try { imgBank[iBAR] = Image.createImage(baseDir+"/bar.png");           } catch (Throwable e) { }
            try { imgBank[iBUTTON_OFF] = Image.createImage(baseDir+"/button_off.png"); } catch (Throwable e) { }
            try { imgBank[iBUTTON_ON] = Image.createImage(baseDir+"/button_on.png");  } catch (Throwable e) { }
            
            
            fontHeight = font.getHeight();
            multilineFontHeight = multilineFont.getHeight();
            
        } catch (Throwable e) { }

        active = true;
        return true;
 
    }
 
 
    /**
     * A missing image counts as 0 wide and 0 high, so layout arithmetic still works.
     */
    int getImgWidth(int id) 
    {
        return imgBank[id] != null ? imgBank[id].getWidth() : 0;
    }
 
    int getImgHeight(int id) 
    {
        return imgBank[id] != null ? imgBank[id].getHeight() : 0;
    }
 
 
    /**
     * Example for a 240x320 screen with 30-pixel buttons: spacerDX 3, spacerDY 4, rowDY 38,
     * titlePY 4, adPY 42, multilinePY 46, choicePY 122, scrollingPY 282, tickerPY 278, bodyDY 156
     * and multilineDY 232.
     */
    void calcPositions() 
    {
        screen_width = getWidth();
        screen_height = getHeight();
        spacerDX = Math.max(1, screen_width / 70);
        spacerDY = Math.max(1, screen_height / 70);
 
        multilineRowDY = multilineFontHeight + spacerDY;
        rowDY = getImgHeight(iBUTTON_ON)  + spacerDY + spacerDY;

        titlePY = 0 + spacerDY ;
        subtitlePY= 0  + spacerDY ;
        //main multiline
 
        adPY = subtitlePY + rowDY;
        multilinePY = titlePY + rowDY + spacerDY  ; //bottom of title + spacer
        
        barPY = adPY + getImgHeight(3);
        choicePY = (screen_height >> 1) - rowDY;
        scrollingPY = screen_height - rowDY;
        tickerPY = scrollingPY - spacerDY;
        bodyDY = tickerPY - choicePY;


        multilineDY = tickerPY - multilinePY;
        
        // The text area is the screen width minus one bar width at each edge; with a 12-pixel bar,
        // multilineDX is 216 and multilinePX is 16, so drawBack centers lines at 16 + 108 = 124.
        multilineDX = screen_width - getImgWidth(iBAR)*2;  //1 on each edge
        multilinePX = (getImgWidth(iBAR) << 2) / 3;     //4/3 of the bar width
    }
    
    
    
    /**
     * Moves curLine by delta within 0..max, where max = max(numLines - maxLines, maxChoice - 1).
     * The choice changes only when numLines exceeds numMultilines; then current = max(0, maxChoice
     * - max + curLine - 1). With two buttons and no text, max is 1: pressing down gives curLine 1
     * and choice 1, and pressing up gives 0 and 0. A delta of 0 only records oldChoice.
     */
    int updateChoice(int current, int delta) 
    {
        oldChoice = current;
        if (delta != 0) 
        {
            int max = Math.max(numLines - maxLines, maxChoice - 1);
            curLine = curLine + delta;
            if (menuBlock) 
            {
                if (curLine >= max) 
                { 
                    curLine = max; 
                }
                if (curLine < 0) 
                { 
                    curLine = 0; 
                }
            } 
            else 
            {
                if (curLine >= max + 1) 
                { 
                    curLine = 0; 
                }
                if (curLine < 0) 
                {
                    curLine = max;
                }
            }
            if (numLines > numMultilines) 
            {
                current = Math.max(0, maxChoice - max + curLine-1);
            }
        }
        return current;
    }

    /**
     * mPLAY never becomes the current menu: it only requests an ad from the interface. Every other
     * menu resets its selection, scroll and animation state, counts its buttons and wraps its body
     * text.
     */
    void changeMenu(int menu) 
    {
        if (menu == mPLAY) 
        { 
            drmInterface.loadVservAd(this); 
            return; 
        }
        oldMenu = curMenu;
        curMenu = menu;
        curChoice = oldChoice = updateChoice(0, 0);
        firstChoice = 0;
        numMultilines = 0;
        menuAnim = 0;
        menuBlock = true;
        textMode = false;
        menuTimer = 0;
        // Counts button entries from column OPT up to the first sNULL or the end of the row.
        for (maxChoice = 0; maxChoice < menuMap[curMenu].length - OPT && menuMap[curMenu][OPT + maxChoice] != sNULL; maxChoice++) 
        { 
        }
        // With a body string, the scroll height is the wrapped text lines plus the button rows
        // converted to text rows; without one, it is just the button count.
        if (menuMap[curMenu][BODY] >= 0) 
        {
            try 
            {
                int add = 0;
           
                switch (curMenu) 
                {
                    case mGAMES: 
                    {
                        if (imgBank[iGAME0] != null) 
                        {
                            // Reserves whole text lines for the image by rounding up: a 50-pixel
                            // image with 18-pixel rows takes (50 + 17) / 18 = 3 lines.
                            add += (getImgHeight(iGAME0) + multilineRowDY - 1) / multilineRowDY;
                        }
                    } break;
                }
                
                numMultilines = calcMultiline(
                                              strBank[menuMap[curMenu][BODY]], 
                                              multilineDX, add);
                // Example: two 38-pixel button rows under 18-pixel text rows add (76 + 17) / 18 =
                // 5 lines.
                numLines = numMultilines + (rowDY * maxChoice + multilineRowDY - 1) / multilineRowDY;
            } catch (Throwable t) { }
            curLine = 0;
            menuBlock = true;
        } 
        else 
        {
            curLine = 0; 
            numMultilines = 0; 
            numLines = maxChoice;
        }
        switch (curMenu) 
        {
        // The main and exit menus always open on their first button.
        case mMAIN:
            case mEXIT:
            curChoice = 0; 
            break;
        }
    }
 
 
    /**
     * Draws a black copy one pixel left and one pixel down, then the colored text on top; the
     * returned width lets drawBack place the selection arrows beside a label.
     */
    private int drawStringEx(Graphics g, String str, int htmlcolor, int x, int y, int flags) 
    {
        if (str == null) 
        { 
            return 0; 
        }
        g.setFont(font);
        g.setColor(0);
        g.drawString(str, x - 1, y,  flags);
        g.drawString(str, x, y + 1,  flags);
        g.setColor(htmlcolor);
        g.drawString(str, x, y,  flags);
        return font.stringWidth(str);
    }
 
 
    /**
     * Wraps str to lines no wider than dy pixels in multilineFont and records them in
     * multilineData. Each of the add leading lines is empty (start and end 0) to leave room for an
     * image. '\n' and '|' force a break. Returns the line count, at most MAX_MULTILINE.
     */
    public int calcMultiline(String str, int dy, int add) 
    {
        StringBuffer sb = new StringBuffer();
        char c;
        int i, last = 0, sz = 0;
        boolean add_line = false;
        // Every start/end slot is cleared.
        for (i = 0; i<MAX_MULTILINE*2; i++){ multilineData[i] = -1; }
        multilineCount = 0;
        
        multilineData[multilineCount *2 + 0] = 0;
        if(add>0)
          for (i = 0; i < add; i++) 
          {
          multilineData[multilineCount *2 + 1] = 0;
          multilineCount++;
          multilineData[multilineCount *2 + 0] = 0;
          }
          for (i = 0; i < str.length();i++) 
          {
            c = str.charAt(i);
            switch(c)
            {
              case '\n':
              case '|':
              {
                add_line = true; 
              }  break;
              default: //normal characters
              {
                sb.append(c);
                sz = multilineFont.stringWidth(sb.toString());
                if (sz > dy) 
                {
                  // Backs up to the last space or punctuation mark on this line so the line ends
                  // at a word boundary. A word wider than the line is cut before the character
                  // that does not fit.
                  for (last = i; last >= multilineData[multilineCount *2 + 0]; last--) 
                  {
                    c = str.charAt(last);
                    if(c == ' ' || c == '\n' || c=='.' || c=='\t' ||
                         c==',' || c==':' || c==';') 
                    {
                      break;
                    }
                  }
                  i = last < multilineData[multilineCount *2 + 0] ? i - 1 : last;
                  add_line = true;
                }
              } //case default
              break;
           } //switch
    
            if (add_line == true) 
            {
                // A space, tab, newline or '|' at the break is left out of the line, while other
                // characters such as ',' or '.' stay on it. The next line starts one character
                // after the break.
                multilineData[multilineCount *2 + 1] = (short) (i 
                + ((c == ' ' || c == '\n' || c=='|' || c=='\t') ? 0 : 1));
            multilineCount++;
                // Stops at MAX_MULTILINE lines, so later text is not recorded and indexes stay
                // inside multilineData.
                if (multilineCount >= MAX_MULTILINE) 
                {
                 return multilineCount;
                }
            multilineData[multilineCount *2 +  0] = (short) (i+1);
                add_line = false;
            sz = 0;
            sb.delete(0,sb.length());
            }
         }
        // The last line ends where the scan stopped, which is the string length when the loop
        // completes. Every index must fit in a short.
        multilineData[multilineCount *2 + 1] = (short) i;
        multilineCount++;
        return multilineCount;
    }
    /**
     * Draws wrapped line current centered at px with a one-pixel black shadow. It returns 0
     * without drawing for a null string or an empty line, such as the lines reserved for an image,
     * and 1 otherwise.
     */
    public int drawMultiline(Graphics g, String str, int current, int px, int py, int textColor)
    {
        if (str == null) 
        { 
            return 0; 
        }
        if (multilineData[current * 2 + 0] == multilineData[current * 2 + 1]) 
        {
            return 0;
        }
        str = str.substring(multilineData[current * 2 + 0],multilineData[current * 2 + 1]);
        g.setFont(multilineFont);
        g.setColor(0x000000);
        g.drawString(str, px - 1, py, Graphics.TOP | Graphics.HCENTER);
        g.drawString(str, px, py + 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(textColor);
        g.drawString(str, px, py, Graphics.TOP | Graphics.HCENTER);
        return 1;
    }
    /**
     * Sizes the arrow from the width of 'W': with width 10, (10 + 1) / 3 * 3 gives 9, so dy is 4
     * and dx is 8. It draws a shadowed V, which isUp flips to point upward.
     */
    private void drawArrow(Graphics g,  boolean isUp, int color, int px, int py) 
    {
        int shift = py;
        int dx = (font.charWidth('W') + 1)/3;
        dx *= 3;
        int dy = dx >> 1;
        dx = dy << 1;
        py -= dy; 
        
        if (isUp) 
        { 
            py += dy;
            dy = -dy;
        }
 
        px -= (dx >> 1);
        g.setColor(0x000000);
        g.drawLine(px - 1, py, px - 1 + (dx >> 1), py + dy);
        g.drawLine(px - 1 + (dx >> 1), py + dy, px - 1 + dx, py);
        g.drawLine(px, py + 1, px + (dx >> 1), py + 1 + dy);
        g.drawLine(px + (dx >> 1), py + 1 + dy, px + dx, py + 1);
        g.setColor(color);
        g.drawLine(px, py, px + (dx >> 1), py + dy);
        g.drawLine(px + (dx >> 1), py + dy, px + dx, py);
    }
    //end multiline fonts    

    private void drawGradient(Graphics g, int color1, int color2) 
    {
        int y, r1, r2, g1, g2, b1, b2;
        r1 = (color1 >> 16) & 0xff;
        g1 = (color1 >> 8) & 0xff;
        b1 = (color1) & 0xff;
 
        r2 = (color2 >> 16) & 0xff;
        g2 = (color2 >> 8) & 0xff;
        b2 = (color2) & 0xff;
 
 
        for (y = 0; y < screen_height; y++) 
        {
            g.setColor(r1 + (r2 - r1) * y / screen_height, 
                       g1 + (g2 - g1) * y / screen_height,
                       b1 + (b2 - b1) * y / screen_height);
            g.fillRect(0, y, screen_width, 1);
        }
        g.setClip(0, 0, screen_width, screen_height);
    }
 
    /**
     * Clips to one square and shifts the strip up by id tiles so only tile id shows. The clip is
     * left set, so callers restore it afterwards.
     */
    private void drawTile(Graphics g, int id, int x, int y) 
    {
        if (imgBank[iBAR] == null) 
        { 
            return; 
        }
 
        int dy = imgBank[iBAR].getWidth();
        g.setClip(x, y, dy, dy);
        g.drawImage(imgBank[iBAR], x, y - dy * id, 0);
    }
 
    private void drawBar(Graphics g, int py, boolean sides) 
    {
        // Two bands of the inner and border colors, each 2 pixels high on screens at least 260
        // pixels tall and 1 pixel otherwise. With sides set, three tiles from tAD0 are drawn at
        // the right edge.
        int i, dy = screen_height >= 260 ? 2 : 1;
        g.setColor(intBank[iINNER_COLOR]);
        g.fillRect(0, py, screen_width, dy);
        g.setColor(intBank[iBORDER_COLOR]);
        g.fillRect(0, py+dy, screen_width, dy);
        if (sides && imgBank[iBAR] != null) 
        {
            dy = imgBank[iBAR].getWidth();
            for (i = 0; i < 3; i++) 
            {
                drawTile(g, tAD0 + i, screen_width - dy * (3-i) - 1, py);
            }
        }
        g.setClip(0, 0, screen_width, screen_height);
    }
 
    /**
     * Draws a vertical scroll bar at px only when max exceeds page. The thumb height is track *
     * page / max and its offset is cur * track / max. Example: a 232-pixel area with 12-pixel
     * tiles leaves a 208-pixel track; page 12 of 24 gives a 104-pixel thumb, and cur 6 puts it 52
     * pixels down.
     */
    private void drawSlide(Graphics g, int px, int py, int dy, 
                                             int cur, int max, int page) 
    { 
        int offsetX = 0;
        int oy = py, ody = dy;
         
        // Keeps the thumb inside the track when the scroll offset is near the end.
        if (page + cur > max) 
        { 
            cur = max - page; 
        }
 
        
        if (max > page && imgBank[iBAR] != null) 
        {
            offsetX = imgBank[iBAR].getWidth();
            int i;
            for (i = 1; i < dy / offsetX; i++) 
            {
                drawTile(g, tBACK, px, py + i * offsetX);
            }
            drawTile(g, tARROW_UP, px, py);
            drawTile(g, tARROW_DOWN, px, py + dy - offsetX);
            dy -= (offsetX << 1);
            if (dy > (offsetX << 1)) 
            {
                int iy = dy * page / max;
                py += (cur * dy / max) + offsetX;
                for (i = 1; i < iy / offsetX; i++) 
                {
                    drawTile(g, tBLANK, px, py + i * offsetX);
                }
                drawTile(g, tUP, px, py);
                drawTile(g, tDOWN, px, py + iy - offsetX);
                if (iy >= (offsetX+2)) 
                {
                    drawTile(g, tCENTER, px, py - offsetX + ((offsetX + iy) >> 1));
                }
            }
        }
        // Leaves the clip on the area right of the bar, so the text and buttons drawn next cannot
        // cover it; drawBack restores the full clip at its end.
        g.setClip(offsetX, oy, screen_width - offsetX, ody);
    }
 
 
    /**
     * background above 0 draws only the backdrop (used for mPLAY). drawad picks an image at iGAME0
     * + drawad, and a negative value draws none. A negative drawtickerbar skips the title bar and
     * the ticker.
     */
    private void drawBack(Graphics g, int background , int drawad, int drawtickerbar) 
    {
        int j;
        int i;
        int title = menuMap[curMenu][TITLE];
        int body = menuMap[curMenu][BODY];
        
        //draw background if got one
        try
        {
          g.setColor(0x6666FF);
          // A missing background property makes createImage throw, and the gradient is drawn
          // instead.
          g.drawImage(Image.createImage( 
          propBank[pBACKGROUND_IMAGE]), 0, 0, 0);
        } 
        catch (Exception e)
        { 
          drawGradient(g, intBank[iBACK_COLOR], intBank[iGRADIENT_COLOR]); 
        }

        if(background>0)return;

        if (title >= 0) 
        {
            drawStringEx(g, strBank[title], intBank[iTITLE_COLOR], screen_width >> 1, titlePY, Graphics.TOP|Graphics.HCENTER); 
            if(drawtickerbar>=0)
            {  
               //title bar
               drawBar(g, titlePY + rowDY, false);
            }
        }
        
        if(drawtickerbar>=0)
        {
        //draw ticker
        if(strBank[sTICKER]!=null)
        {
          g.setColor(intBank[iGRADIENT_COLOR]);
          g.fillRect(0,tickerPY, screen_width, screen_height-tickerPY);
          drawBar(g, tickerPY, false);
          
          drawStringEx(g, strBank[sTICKER], intBank[iTICKER_COLOR], screen_width - tickerPX, scrollingPY,  Graphics.TOP | Graphics.LEFT);
          // Scrolls the ticker one pixel per frame from the right edge and restarts once it has
          // fully left the left edge.
          if (++tickerPX > font.stringWidth(strBank[sTICKER]) + screen_width)
          { 
            tickerPX = 0; 
          } 
        }
        }
        
        
        
        if(!textMode)
        {
          //multiline
          int tmpMultilinePY = multilinePY;
          int tmpMultilineDY = multilineDY;
          // Without a title, the text starts at the button area (choicePY) with bodyDY of height.
          if(title<0)
          {
             tmpMultilinePY = choicePY;
             tmpMultilineDY = bodyDY;
          } else
            if(drawtickerbar<0)
          { 
             tmpMultilinePY = titlePY + rowDY + getImgHeight(background) + spacerDY;  
             tmpMultilineDY = screen_height - tmpMultilinePY; 
          }
    
            // Without wrapped text, rows are button rows and the scroll position is firstChoice;
            // otherwise rows are text rows and the position is curLine.
            if (numMultilines == 0) 
            {
                maxLines = tmpMultilineDY / rowDY;      //maximum lines fitting
                
            //scroll bar
                drawSlide(g, 0, tmpMultilinePY, tmpMultilineDY, firstChoice, numLines, maxLines); //px for scroll bar
            } 
            else 
            {
                maxLines = tmpMultilineDY / multilineRowDY;      //maximum lines fitting
            
            //scroll bar
          drawSlide(g, 0, tmpMultilinePY, tmpMultilineDY, curLine, numLines, maxLines); //px for scroll bar
            }
          
          //draw ad
          if (drawad>=0 && imgBank[iGAME0+drawad] != null)
          {
            // The image scrolls with the text and is skipped once it is entirely above the area.
            if(tmpMultilinePY - curLine * multilineRowDY + imgBank[iGAME0+drawad].getHeight() >=0)
              g.drawImage(imgBank[iGAME0+drawad], 
                (screen_width - imgBank[iGAME0+drawad].getWidth()) >> 1, 
                tmpMultilinePY - (curLine * multilineRowDY),0);
          }
    
          //draw all the lines fitting
          for (i = 0; i < maxLines; i++) 
          {
            j = (numLines < maxLines ? 0 : curLine) + i;
            if (j >= numMultilines) 
            { 
              break; 
            }
            drawMultiline(g,strBank[body], j, multilinePX + (multilineDX >> 1),tmpMultilinePY, intBank[iTICKER_COLOR]);
            tmpMultilinePY += multilineRowDY;
          }
    
          // Buttons are drawn only when the last wrapped line has already been drawn, so they
          // follow the text as it scrolls.
          j = i + curLine;
          if (j >= numMultilines) 
          {
            int first = 0;
          
            //draw a slideable list of items which is also used for the
            //menu choices
          if(numMultilines==0)
          {
            // Keeps the selection inside the visible button window: with maxLines 3, firstChoice 0
            // and curChoice 4, lastChoice is 2, so firstChoice becomes 4 - 3 + 1 = 2.
            lastChoice = firstChoice + maxLines - 1;
            if (curChoice < firstChoice) 
                { 
                    firstChoice = curChoice; 
                } 
                else if (curChoice >= lastChoice) 
                { 
                    firstChoice = curChoice - maxLines + 1; 
                } 
            first = firstChoice; 
          }
          
      
          // Stops once the next button would start below the screen.
          for (i = first; i < maxChoice && tmpMultilinePY <= screen_height; i++, tmpMultilinePY += rowDY) 
          {
        
              //focus graphic
            g.drawImage(imgBank[i == curChoice ? iBUTTON_ON : iBUTTON_OFF], (screen_width - getImgWidth(iBUTTON_ON)) >> 1, tmpMultilinePY, 0);

        
            // Centers the label vertically in the button image.
            int dy = (getImgHeight(iBUTTON_ON)-fontHeight) >> 1;
            int w = drawStringEx(g, strBank[menuMap[curMenu][i + OPT]],
                    intBank[i==curChoice?iCHOICE_COLOR:iTITLE_COLOR],
                    screen_width >> 1, tmpMultilinePY+dy, Graphics.TOP| Graphics.HCENTER);
        
          // animX counts down from 15 to 0, so the arrows move from 3 pixels to 0 pixels beyond
          // spacerDX and then jump back out, a 16-frame cycle.
          if (i == curChoice) 
          {
         //animated arrows at sides of selected text
            drawStringEx(g, ">", intBank[iCHOICE_COLOR], ((screen_width - w) >> 1) - 
                                                           spacerDX - (animX >> 2)- font.stringWidth(">"),
                                                           tmpMultilinePY+dy, Graphics.TOP | Graphics.LEFT);
            drawStringEx(g, "<", intBank[iCHOICE_COLOR], ((screen_width + w) >> 1) + 
                                                           spacerDX + (animX >> 2),
                                                           tmpMultilinePY+dy, Graphics.TOP |Graphics.LEFT);
        
                animX--;
                if (animX < 0) 
                { 
                    animX = 15; 
                }
            }
          }
        }

        g.setClip(0, 0, screen_width, screen_height);
    }
        
    // A line wider than the screen is cut into mulfac + 1 pieces of equal character count: a
    // 500-pixel, 60-character text on a 240-pixel screen gives mulfac 2 and three 20-character
    // lines, fontHeight apart from adPY.
    if(textMode)
    {
      //text split into several lines if wider than the screen
      if (font.stringWidth(curText[curTextId]) > screen_width)
      {        
        //several lines
        int mulfac = font.stringWidth(curText[curTextId]) / screen_width;
        int linesize = curText[curTextId].length();
          for (int iy = 0; iy <= mulfac; iy++)
          {
              drawStringEx(g, curText[curTextId].substring(iy*(linesize/(mulfac+1)),(iy+1)*(linesize/(mulfac+1))),
                         intBank[iBODY_COLOR], (screen_width  >> 1), adPY + fontHeight*iy,  Graphics.TOP | Graphics.HCENTER);        
          }
      } //end several lines
      else  drawStringEx(g, curText[curTextId],
                         intBank[iBODY_COLOR], (screen_width  >> 1), adPY, Graphics.TOP | Graphics.HCENTER);
    } 
    
    }

 
 
    /**
     * mPLAY passes a positive background, so only the backdrop is drawn; every other menu gets the
     * full screen with no image, title bar or ticker.
     */
    private void drawMenu(Graphics g) 
    {
      switch (curMenu) 
      {
        case mMAIN:
        case mEXIT:
        {
          drawBack(g, -1, -1, -1);    
        } break;
        
        case mPLAY:
        {
        drawBack(g, 1, -1, -1);
        }     
        break;

      default:
          drawBack(g, -1, -1, -1);
          break;
      }
    }
    
 
    private void drawDebug(Graphics g) 
    {
    }
 
    /**
     * Recomputes layout on every frame, so size changes take effect at once, and resets
     * translation and clip before drawing. Any exception only drops the current frame.
     */
    public final void paint(Graphics g) 
    {
       try 
       {
        calcPositions();
        if (g == null || !active || quitGame == 0) { return; }

        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screen_width, screen_height);
        drawMenu(g);
            if (forwardToAd)
            {
                    //no back graphic
            }
            if (debug != 0) 
            {
                drawDebug(g);
            }
        } catch (Exception e) { }
    }
    
    /**
     * Decodes a string whose chars hold raw UTF-8 bytes; C3 A9 gives ((0xC3 & 0x1F) << 6) | (0xA9
     * & 0x3F) = 192 + 41 = 233, 'é'. A sequence cut short at the end throws, and the input is then
     * returned unchanged.
     */
    private String fixUTF8(String s) {
       try {
         StringBuffer res = new StringBuffer();
         for (int i = 0; i < s.length(); i++) {
           int ch = s.charAt(i);
     
           if ( (ch & 0xE0) == 0xC0) { // 2 bytes
             char achar =
                 ( (char) (
                 (s.charAt(i) & 0x1F) << 6
                 | (s.charAt(i + 1) & 0x3F)
               ));
             res.append(achar);
             i = i + 1;
             continue;
           }
     
           if ( (ch & 0xF0) == 0xE0) { // 3 bytes
             char achar =
                 ( (char) (
                 (s.charAt(i) & 0x0F) << 12
                 | (s.charAt(i + 1) & 0x3F) << 6
                 | (s.charAt(i + 2) & 0x3F)
               ));
             res.append(achar);
             i = i + 2;
             continue;
           }
           if ( (ch & 0xF8) == 0xF0) { // 4 bytes
             char achar =
                 ( (char) (
                 (s.charAt(i) & 0xF8) << 18
                 | (s.charAt(i + 1) & 0x3F) << 12
                 | (s.charAt(i + 2) & 0x3F) << 6
                 | (s.charAt(i + 3) & 0x3F)
               ));
             res.append(achar);
             i = i + 3;
             continue;
           }
     
           //normal/ascii char
           char achar = (char) ch;
           res.append(achar);
     
         }
         return res.toString();
       }
       catch (Throwable e) {
         return s;
       }
    }
    

 
 
    /**
     * Runs once per loop pass on the loop thread. It first turns held keys, the connecting state,
     * the menu timer and a running animation into the effective keyPressed, then applies up, down,
     * fire or '#'.
     */
    public void handleKeys() 
    {
    // Auto-repeat: 500 ms after an up or down press, while the key is still held and menuBlock is
    // set, the key is replayed on every pass until release clears keyLast.
    if (menuBlock && keyPressed == 0 && keyTime > 0 &&
            System.currentTimeMillis() > keyTime + 500 &&
            (keyLast == K_UP || keyLast == K_DOWN)) 
        {
            keyPressed = keyLast;
        }
        // Input is discarded while the connecting menu is shown.
        if (curMenu == mCONNECTING) 
        { 
            keyPressed = 0; 
        }
        if (menuTimer > 0 && System.currentTimeMillis() > menuTimer) 
        {
            menuTimer = 0;
            keyPressed = K_FIRE;
        }
        // Fire during a menu animation only ends the animation.
        if (keyPressed == K_FIRE && menuAnim > 0) 
        {
            menuAnim = 0;
            keyPressed = 0;
        }
        if (keyPressed == K_UP) {
          curChoice = updateChoice(curChoice,-1);
        }
        else
        if (keyPressed == K_DOWN) {
          curChoice = updateChoice(curChoice, 1);
        }
        else 
        if (keyPressed == K_FIRE) 
        {
            switch (curMenu) 
            {
            case mMAIN:
            case mEXIT:
            {
                // Button string ids start at column OPT, so the row index is curChoice + OPT.
                switch (menuMap[curMenu][curChoice + OPT]) 
                {
                    // Play and Exit both lead to the ad request; the exit path is told apart by
                    // quitting, which end sets.
                    case sPLAY:         
                    {
                        changeMenu(mPLAY);
                    } break;
                    case sBUY:
                    {
                    try 
                    {
                        // platformRequest returns true when the MIDlet must exit before the
                        // request is served, so that case quits at once. A missing URL or a false
                        // result schedules a delayed quit through quitGame.
                        if (propBank[pDIRECT_URL]  == null ||
                            !midlet.platformRequest(propBank[pDIRECT_URL])) 
                        {
                         //error
                         //then quit gracefully correctly
                         quitGame = QUIT_DELAY;
                        } else 
                        {
                            quitAll();
                        } 
                    } catch (Throwable ex) 
                    {
                    //exception quit as well
                        quitAll();
                    }
                } break;
                case sEXIT:
                {
                    changeMenu(mPLAY);
                } break;
             }
          } break;
        }
    } else 
        if (keyPressed == '#') 
        {
            // Cycles debug through 0, 1 and 2.
            System.out.println("set debug " + debug);
            if (++debug >= 3) { debug = 0; }
        }
        // Clearing both fields makes each press act once, apart from the auto-repeat replay above.
        keyPressed = keyReleased = 0;
    }
 
    /**
     * Ends the dialog: stops the loop and paint by clearing active, cancels any quit countdown,
     * frees the banks and tells the interface to quit. Errors are swallowed so the remaining steps
     * are skipped quietly.
     */
    private void quit() 
    {
        FASTTrigger.isInDialog = false;

        try 
        {
            active = false;
            quitGame = -1;
            freeAll();
            drmInterface.DRMQuit();
        } catch (Throwable th) {}
    }

    /**
     * Does the same steps as quit, in the same order.
     */
    private void quitAll() 
    {
        FASTTrigger.isInDialog = false;

        try 
        {
            active = false;
            quitGame = -1;
            freeAll();
            drmInterface.DRMQuit();
        } catch (Throwable th) {}
    }

    
    /**
     * Ends the ad step: in the exit flow it quits at once on the calling thread; otherwise it sets
     * startGame so that run calls startGame on the loop thread after the next frame.
     */
    public final void returnFromAdStartOrEnd()
    {
        FASTTrigger.isInDialog = false;

        if(quitting)
        {
          quit();  
        }
        else
        {
          startGame = true;
        }
    }
    
    /**
     * Clears the startGame flag first so run does not call this again, stops the loop, frees the
     * banks and hands control to the game through DRMStartGame.
     */
    public final void startGame() 
    {
        FASTTrigger.isInDialog = false;
        
        try 
        {
            active = false;
            startGame = false;
            freeAll();

        drmInterface.DRMStartGame();
        } 
        catch (Throwable th) { }
        
        
        FASTTrigger.isInDialog = false;
        
    }
 
 
    /**
     * Each pass checks the ad flags, handles keys outside mPLAY, paints synchronously, sleeps
     * about 20 ms and then starts the game or advances the quit countdown. The loop ends once
     * quit, quitAll or startGame clears active.
     */
    public final void run()
    {
        while (active) 
        {
            if (bannerReady && curMenu==mPLAY) forwardToAd=true;
            if (noBanner && curMenu==mPLAY)
                {
                if (quitting) quit();
                else startGame = true; 
            }
            if (curMenu!=mPLAY) handleKeys();
            // handleKeys can quit through quitAll, which frees the banks, so the loop must stop
            // before repainting.
            if (!active) 
            { 
                break; 
            }
            
            repaint();
            // Blocks until paint has finished, so a frame never overlaps the next state change on
            // this thread.
            serviceRepaints();
            doSync(20);
            if(startGame) startGame();
            // With quitGame set to QUIT_DELAY (10), quit runs on the tenth pass after the buy
            // request failed.
            if (quitGame > 0 && --quitGame == 0) { quit(); }
        }
    }
    
     public void constructorMainApp(){}
     public void startMainApp(){}

}
