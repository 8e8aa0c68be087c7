/*
 * Shows a tiled map on a full-screen canvas, lets the user pan and zoom it with keys, pointer and
 * commands, and draws the selected index objects on top. Map coordinates are those of the most
 * detailed level: x and y give the viewport's top-left corner, and scale (zoom raised to the
 * number of levels above the current one) converts them to screen pixels. paint requests missing
 * tiles one at a time through InternetConnection, and received fills a ring-buffer cache and
 * repaints until the view is complete. At coarser levels a dotted focus rectangle marks the area
 * zoomIn will show, and check keeps the viewport and the focus inside the map after each move.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BrowserCanvas extends Canvas implements CommandListener, Receiver
{
    /**
     * Top-left corner of the viewport in map coordinates of the most detailed level; check clamps
     * it to the map.
     */
    int x;
    int y;
    /**
     * Top-left corner of the focus rectangle in map coordinates. On screen it is focusWidth by
     * focusHeight pixels, which is focusWidth*scale map units, the width the screen covers one
     * level further in.
     */
    int focusX;
    int focusY;
    int focusWidth;
    int focusHeight;
    /**
     * Default offset of the focus from the viewport corner, screenWidth*(scale-1)/2. check falls
     * back to it when the focus leaves the view, so it must be recomputed whenever scale changes.
     */
    int focusX0;
    int focusY0;
    int screenWidth;
    int screenHeight;

    /**
     * BlinkTask toggles this between SELECTION_COLOR and its complement, 0x7FFF7F.
     */
    int selectionColor = SELECTION_COLOR; 

    static final int BLINK_PERIOD = 1000;
    static final int REPEAT_DELAY = 1000;
    static final int REPEAT_PERIOD = 100;
    static final int BACKGROUND_COLOR = 0xFFFFFF;
    static final int SELECTION_COLOR = 0x800080; // purple
    static final int FOCUS_COLOR = 0x000000;
    static final int EPSILON = 10;

    MapBrowser   browser;
    /**
     * level runs from 1 (coarsest) to browser.levels, and scale is zoom to the power
     * browser.levels - level, so scale is 1 only at the most detailed level.
     */
    int level;
    int scale;
    int zoom;
    int imageSize;
    /**
     * Set while a tile download is pending and cleared by a paint that draws every visible tile;
     * key presses, key repeat and blinking do nothing while it is set.
     */
    boolean busy;
    /**
     * Number of the tile last requested, counting from 1 in paint's scan order; tiles numbered
     * below it are not redrawn until the scan finishes.
     */
    int skipImages;
    /**
     * Ring buffer of cacheSize tiles, with each tile's URL in the matching slot of imageUrl;
     * imageCachePtr is the next slot to overwrite.
     */
    Image[] imageCache;
    String[] imageUrl;
    int imageCachePtr;
    /**
     * Scroll step of a quarter screen in screen pixels; it is multiplied by scale to give map
     * units.
     */
    int stepX;
    int stepY;
    int focusStepX;
    int focusStepY;
    Timer repeatTimer = new Timer();
    Timer blinkTimer = new Timer();
    RepeatTask repeatTask;
    BlinkTask blinkTask;
    int cacheSize;
    /**
     * Objects drawn over the map, their index (whose type selects how they are drawn) and the
     * position in selection of the circled point, -1 for none.
     */
    Location[] selection;
    Index selectionIndex;
    int currSelection;

    /**
     * Builds a tile URL from the base url, level, city and tile row and column. For example, level
     * 2 and tile column 3, row 5 give url + "2/" + city + "5_3.png".
     */
    String buildImageUrl(int x, int y) {
        return new StringBuffer().append(browser.url).append(level).append('/')
            .append(browser.city).append(y).append('_').append(x).append(".png").toString();
    }

    /**
     * Looks a tile up by URL with a linear scan of the cache; null means it is not cached,
     * including after its slot was overwritten.
     */
    Image getImage(int x, int y) {
        String url = buildImageUrl(x, y);
        for (int i = 0; i < cacheSize; i++) { 
            if (url.equals(imageUrl[i])) { 
                return imageCache[i];
            }
        }
        return null;
    }

    /**
     * Marks the canvas busy before the download starts, so key input is ignored until a paint
     * completes.
     */
    void startImageLoading(int x, int y) {
        busy = true;
        new InternetConnection(buildImageUrl(x, y), this);
    }
    
	/**
	 * On a failed download the same URL is requested again, and busy stays set meanwhile.
	 */
	public void failure(String url) {
        System.out.println("Failed to load image " +  url);
        new InternetConnection(url, this);
    }

	/**
	 * Stores the decoded tile in the next ring slot, evicting the oldest one, and repaints so that
	 * paint resumes its scan at the tile it requested.
	 */
	public void received(String url, byte[] msg, int length) {
        Image img = Image.createImage(msg, 0, length);
        imageCache[imageCachePtr] = img;
        imageUrl[imageCachePtr] = url;
        imageCachePtr = (imageCachePtr+1) % cacheSize;
        repaint();
    }

    /**
     * Installs a new selection and resets the current point. With exactly one location the
     * viewport is centred on it, after the level is picked when settings flag 2 is set; check then
     * clamps the view and repaints.
     */
    void setPositions(Index index, Location[] loc) {
        selection = loc;
        selectionIndex = index;
        currSelection = -1;
        if (loc.length == 1) {
            Location position = loc[0];
            // Example with levels 3, zoom 2, a 240-pixel-wide screen and a location 600 wide:
            // scale 1 and scale 2 are too small (600 > 240, 600 > 480), so the loop ends at level
            // 1, scale 4.
            if ((browser.settings.flags & 2) != 0) {
                // pick the most detailed level at which the location fits on the screen
                for (level = browser.levels, scale = 1; 
                     (position.getWidth() > screenWidth*scale || position.getHeight() > screenHeight*scale)
                         && level > 1; 
                     level -= 1, scale *= zoom);
                // Zoom out is offered below the coarsest level, zoom in above the most detailed.
                if (level != 1) { 
                    addCommand(MapBrowser.ZOOM_OUT_CMD);
                } else {
                    removeCommand(MapBrowser.ZOOM_OUT_CMD);
                }
                if (level != browser.levels) {
                    addCommand(MapBrowser.ZOOM_IN_CMD);
                } else {
                    removeCommand(MapBrowser.ZOOM_IN_CMD);
                }
                setFocus();
            }
            // Centres the viewport on the location at the chosen scale; check clamps it later if
            // this goes past a map edge.
            x = position.getCenterX() - screenWidth*scale/2;
            y = position.getCenterY() - screenHeight*scale/2;
        }
        if (loc.length > 0) { 
            // Blinking needs cacheSize of at least 4 and settings flag 4.
            if (cacheSize >= 4 && (browser.settings.flags & 4) != 0) { 
                startBlinking();
            }
            if (index.type == 1) { // enable 'next object' menu item
                addCommand(MapBrowser.NEXT_CMD);
            }
            addCommand(MapBrowser.CLEAN_CMD);
        }
        check();
    }

    /**
     * Cancels any running blink task first, so only one toggles the colour; the first toggle comes
     * after BLINK_PERIOD ms.
     */
    void startBlinking() { 
        stopBlinking();
        blinkTask = new BlinkTask(this);
        blinkTimer.schedule(blinkTask, BLINK_PERIOD, BLINK_PERIOD);
    }    

    void stopBlinking() {
        if (blinkTask != null) { 
            blinkTask.cancel();
            blinkTask = null;
        }
    }

    /**
     * Places the focus at the default offset for the current scale; for example, screenWidth 240
     * and scale 4 give focusX0 = 360.
     */
    void setFocus() {
        focusX0 = screenWidth*(scale-1)/2;
        focusY0 = screenHeight*(scale-1)/2;
        focusX = x + focusX0;
        focusY = y + focusY0;
    }

    /**
     * Starts at level 1, the coarsest, with the viewport at the map's top-left corner, and makes
     * itself the current screen. The browser's zoom, levels, cell and settings must be set before
     * this runs.
     */
    BrowserCanvas(MapBrowser mapBrowser) {
        setFullScreenMode(true);
        browser = mapBrowser;
        setCommandListener(this);
        addCommand(MapBrowser.INDEX_CMD); 
        addCommand(MapBrowser.SETTINGS_CMD); 
        addCommand(MapBrowser.HELP_CMD); 
        addCommand(MapBrowser.ABOUT_CMD); 
        addCommand(MapBrowser.QUIT_CMD); 
        cacheSize = browser.settings.cacheSize;
        imageCache = new Image[cacheSize];
        imageUrl = new String[cacheSize];
        screenWidth = getWidth();
        screenHeight = getHeight();
        stepX = screenWidth/4;
        stepY = screenHeight/4;
        zoom = browser.zoom;
        scale = 1;
        x = 0;
        y = 0;
        level = 1;
        // The focus rectangle covers 1/zoom of the screen in each direction.
        focusWidth = screenWidth/zoom;
        focusHeight = screenHeight/zoom;
        focusStepX = focusWidth/zoom;
        focusStepY = focusHeight/zoom;
        // Runs browser.levels - 1 times, giving scale = zoom^(levels-1) for level 1; for example,
        // zoom 2 and 3 levels give 4.
        for (int i = browser.levels; --i != 0;) {
            scale *= zoom;
        }
        if (browser.levels > 1) {
            addCommand(MapBrowser.ZOOM_IN_CMD); 
        }
        imageSize = browser.cell;
        // setFocus needs scale, x and y set above; check then clamps the view and repaints.
        setFocus();
        check();
        Display.getDisplay(browser).setCurrent(this);
    }

    /**
     * Draws the tiles under the clip column by column and stops at the first one that is not
     * cached, so it can be requested; the focus and selection overlays are drawn only when every
     * tile is present.
     */
    protected void paint(Graphics g) {
        // The background is cleared only on a fresh scan (skipImages 0) at level 1; a resumed scan
        // keeps what earlier passes drew.
        if (skipImages == 0 && level == 1) { 
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(g.getClipX(), g.getClipY(), 
                       g.getClipWidth(), g.getClipHeight());
        }
        // Converts the clip to pixel coordinates of the current level and clamps it so that no
        // tile past the map edge is requested. For example, x 480, scale 2 and clip 0..239 give
        // 240..479, which with imageSize 100 means columns 2 to 4.
        int xBeg = x/scale + g.getClipX();
        int yBeg = y/scale + g.getClipY();
        int xEnd = xBeg + g.getClipWidth() - 1;
        int yEnd = yBeg + g.getClipHeight() - 1;
        if (xEnd >= browser.width/scale) { 
            xEnd = browser.width/scale - 1;
        }
        if (yEnd >= browser.height/scale) { 
            yEnd = browser.height/scale - 1;
        }
        int n = 0;
        for (int ix = xBeg/imageSize; ix <= xEnd/imageSize; ix++) { 
            for (int iy = yBeg/imageSize; iy <= yEnd/imageSize; iy++) { 
                n += 1;
                // The tile numbered skipImages is the one last requested: it is drawn if it has
                // arrived, and otherwise the paint waits without asking again. A missing tile with
                // a higher number becomes the new request. For example, with tile 3 missing, the
                // first pass draws 1 and 2 and requests 3; after it arrives, the next pass skips 1
                // and 2, draws 3 and moves on.
                if (n >= skipImages) { 
                    Image img = getImage(ix, iy);
                    if (img == null) {
                        if (n > skipImages) { 
                            skipImages = n;
                            startImageLoading(ix, iy);
                        } 
                        return;
                    }
                    g.drawImage(img, ix*imageSize-x/scale, iy*imageSize-y/scale, 
                                Graphics.LEFT|Graphics.TOP);
                }  
            }
        }
        // Reached only when every visible tile was drawn, so input is accepted again and the next
        // paint starts a fresh scan.
        busy = false; 
        skipImages = 0;
        // The focus rectangle is drawn only where a more detailed level exists.
        if (level != browser.levels) { 
            g.setColor(FOCUS_COLOR);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawRect((focusX - x)/scale, (focusY - y)/scale, focusWidth, focusHeight);
        }
        if (selection != null) { 
            g.setStrokeStyle(Graphics.DOTTED);
            g.setColor(selectionColor);
            for (int i = 0; i < selection.length; i++) {
                Location p = selection[i];
                // points holds x, y pairs in map coordinates. A point gets a cross EPSILON pixels
                // each way, plus a circle when it is current. A rectangle uses points[0..3] as
                // opposite corners, inclusive, hence the + 1. A polyline joins consecutive pairs.
                switch (selectionIndex.type) { 
                case 1: // point
                    g.drawLine((p.points[0] - x)/scale - EPSILON, (p.points[1] - y)/scale, 
                               (p.points[0] - x)/scale + EPSILON, (p.points[1] - y)/scale);
                    g.drawLine((p.points[0] - x)/scale, (p.points[1] - y)/scale - EPSILON, 
                               (p.points[0] - x)/scale, (p.points[1] - y)/scale + EPSILON);
                    if (i == currSelection) { 
                        g.drawArc((p.points[0] - x)/scale - EPSILON, 
                                  (p.points[1] - y)/scale - EPSILON, 2*EPSILON, 2*EPSILON, 0, 360);
                    }
                    break;
                case 2: // rectangle
                    g.drawRect((p.points[0] - x)/scale, (p.points[1] - y)/scale, 
                               (p.points[2] - p.points[0])/scale + 1, (p.points[3] - p.points[1])/scale + 1);
                    break;
                case 3: // polyline
                    for (int j = 2; j < p.points.length; j += 2) { 
                        g.drawLine((p.points[j-2] - x)/scale, (p.points[j-1] - y)/scale, 
                                   (p.points[j] - x)/scale, (p.points[j+1] - y)/scale);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Moves one level in by making the focus rectangle the new view, and returns false at scale 1.
     * The focus is reset only if a finer level remains, since neither check nor paint uses it at
     * scale 1.
     */
    boolean zoomIn() { 
        if (scale == 1) { 
            return false;
        }
        level += 1;
        scale /= zoom;
        x = focusX;
        y = focusY;
        addCommand(MapBrowser.ZOOM_OUT_CMD); 
        if (scale == 1) { 
            removeCommand(MapBrowser.ZOOM_IN_CMD);
        } else { 
            setFocus(); 
            check();
        }
        return true;
    }

    /**
     * Moves one level out: the old viewport corner becomes the focus, and the viewport is shifted
     * back by the new default focus offset. It returns false at level 1, and callers run check
     * afterwards.
     */
    boolean zoomOut() { 
        if (level == 1) { 
            return false;
        }
        scale *= zoom;
        level -= 1;
        focusX = x;
        focusY = y;
        // The offset is recomputed for the new scale before use; for example, a 240-wide screen
        // and new scale 2 give 120.
        focusX0 = screenWidth*(scale-1)/2;
        focusY0 = screenHeight*(scale-1)/2;
        x -= focusX0;
        y -= focusY0;
        addCommand(MapBrowser.ZOOM_IN_CMD); 
        if (level == 1) { 
            removeCommand(MapBrowser.ZOOM_OUT_CMD);
        }
        return true;
    }

    /**
     * Dispatches menu commands; each zoom command is followed by check, which clamps and repaints.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == MapBrowser.QUIT_CMD) { 
            browser.quit();
        } else if (c == MapBrowser.ABOUT_CMD) {
            new HelpForm(browser, Locale.current.getResource("About"), 
                         Locale.current.getResource("AboutText"), this);
        } else if (c == MapBrowser.HELP_CMD) {
            new HelpForm(browser, Locale.current.getResource("Help"), 
                         Locale.current.getResource("HelpText"), this);
        } else if (c == MapBrowser.ZOOM_IN_CMD) { 
            zoomIn();
            check();
        } else if (c == MapBrowser.ZOOM_OUT_CMD) { 
            zoomOut();
            check();
        } else if (c == MapBrowser.INDEX_CMD) {    
            new GroupList(this);
        } else if (c == MapBrowser.NEXT_CMD) { 
            nextPoint();
            repaint();
        } else if (c == MapBrowser.INFO_CMD) { 
            pointInfo();
        } else if (c == MapBrowser.CLEAN_CMD) { 
            // Clearing the selection also drops the commands that act on it.
            selection = null;
            stopBlinking();
            removeCommand(MapBrowser.CLEAN_CMD);
            removeCommand(MapBrowser.NEXT_CMD);
            removeCommand(MapBrowser.INFO_CMD);
            repaint();
        } else if (c == MapBrowser.SETTINGS_CMD) { 
            new SettingsForm(this);
        }
    }

    /**
     * Records the touched map point as the focus corner, which pointerDragged then uses as its
     * anchor.
     */
    public void pointerPressed(int x, int y) { 
        focusX = this.x + x*scale;
        focusY = this.y + y*scale;
        repaint();
    }

    public void pointerReleased(int x, int y) { 
        focusX = this.x + x*scale;
        focusY = this.y + y*scale;
        repaint();
    }

    /**
     * Moves the viewport so the map point recorded on press stays under the pointer; for example,
     * scale 2, focusX 1000 and pointer x 100 give x = 800.
     */
    public void pointerDragged(int x, int y) { 
        this.x = focusX - x*scale;
        this.y = focusY - y*scale;
        check();
        repaint();
    }
    
    /**
     * Cancels any earlier repeat, then, unless busy, schedules a RepeatTask that starts after
     * REPEAT_DELAY ms and repeats every REPEAT_PERIOD ms.
     */
    public void keyPressed(int keyCode) {
        if (repeatTask != null) { 
            repeatTask.cancel();
        }
        if (!busy) { 
            repeatTask = new RepeatTask(this, keyCode);
            repeatTimer.schedule(repeatTask, REPEAT_DELAY, REPEAT_PERIOD);
        }
    }

    /**
     * The single action for a press is done here on release, so a key held past the delay acts
     * once per repeat and once more on release.
     */
    public void keyReleased(int keyCode) { 
        if (!busy) { 
            keyAction(keyCode);
        }
        if (repeatTask != null) { 
            repeatTask.cancel();
            repeatTask = null;
        }
    }

    /**
     * Opens an InfoForm for the circled point, and returns false when there is none.
     */
    private boolean pointInfo() { 
        if (selection != null && currSelection >= 0) {
            new InfoForm(this, selectionIndex, selection[currSelection], this);
            return true;
        }
        return false;
    }

    /**
     * Advances currSelection cyclically to the next point inside the viewport, trying each point
     * once; for example, with 3 points and currSelection 2 it tries 0, 1, then 2. It resets to -1
     * and returns false if none is visible or the index is not of points.
     */
    private boolean nextPoint() { 
        if (selection != null && selectionIndex.type == 1) { 
            for (int n = selection.length; --n >= 0;) {
                if (++currSelection == selection.length) { 
                    currSelection = 0;
                }
                Location p = selection[currSelection];
                // The viewport covers screenWidth*scale by screenHeight*scale map units from x, y.
                if (p.points[0] >= x && p.points[0]-x < screenWidth*scale 
                    && p.points[1] >= y && p.points[1]-y < screenHeight*scale)
                {
                    addCommand(MapBrowser.INFO_CMD);
                    return true;
                }
            }
            currSelection = -1;
        }
        return false;
    }

    /**
     * Keys 1 to 9 move in the direction of their keypad position (2 up, 4 left and so on); 0 opens
     * info, 5 picks the next point, and * and # zoom. At coarser levels a move shifts the focus
     * rectangle; at scale 1 it scrolls the view.
     */
    private void keyAction(int keyCode)
    {
        int dx = 0;
        int dy = 0;
        switch (keyCode) { 
        case Canvas.KEY_NUM0:
            if (!pointInfo()) { 
                browser.error(Locale.current.getResource("No current point"), this);
            }
            return;
        case Canvas.KEY_NUM1:
            dx = -1; dy = -1;
            break;
        case Canvas.KEY_NUM2:
            dy = -1;
            break;
        case Canvas.KEY_NUM3:
            dx = +1; dy = -1;
            break;
        case Canvas.KEY_NUM4:
            dx = -1;
            break;
        case Canvas.KEY_NUM5:
            if (!nextPoint()) { 
                browser.error(Locale.current.getResource("No points selected"), this);
            }
            repaint();
            return;
        case Canvas.KEY_NUM6:
            dx = +1;
            break;
        case Canvas.KEY_NUM7:
            dx = -1; dy = +1;
            break;
        case Canvas.KEY_NUM8:
            dy = +1;
            break;
        case Canvas.KEY_NUM9:
            dx = +1; dy = +1;
            break;
        case Canvas.KEY_STAR:
            if (zoomIn()) {
                check(); 
            }
            return;
        case Canvas.KEY_POUND:
            if (zoomOut()) {
                check(); 
            }
            return;
        default:
            // With settings flag 1, the game keys scroll the view a quarter screen and A/B zoom;
            // otherwise they move like the digit keys.
            if ((browser.settings.flags & 1) != 0) {
                int dx_ = stepX*scale;
                int dy_ = stepY*scale;
                switch (getGameAction(keyCode)) { 
                case UP:
                    y -= dy_;
                    break;
                case DOWN:
                    y += dy_;
                    break;
                case LEFT:
                    x -= dx_;
                    break;
                case RIGHT:
                    x += dx_;
                    break;
                case FIRE:
                    if (!pointInfo()) { 
                        browser.error(Locale.current.getResource("No current point"), this);
                    }
                    return;
                case GAME_A:
                    if (zoomIn()) {
                        check();
                    }
                    return;
                case GAME_B:
                    if (zoomOut()) {
                        check();
                    }
                    return;
                default:
                    return;
                }
                check(); 
                return;
            } else { 
                switch (getGameAction(keyCode)) { 
                case UP:
                    dy = -1;
                    break;
                case DOWN:
                    dy = +1;
                    break;
                case LEFT:
                    dx = -1;
                    break;
                case RIGHT:
                    dx = +1;
                    break;
                case FIRE:
                    if (!pointInfo()) { 
                        browser.error(Locale.current.getResource("No current point"), this);
                    }
                    return;
                }
            }
        }
        if (scale != 1) {
            boolean scroll = false;
            // Each step moves the focus by focusWidth/zoom screen pixels; for example, focusWidth
            // 120, zoom 2 and scale 4 give 240 map units.
            focusX += dx * focusWidth * scale/zoom;
            focusY += dy * focusHeight * scale/zoom;
            // When the focus leaves the left edge, the view scrolls a quarter screen left and the
            // focus moves the same map distance the other way. At the map edge, x stops at 0 and
            // the focus gives back the part of the shift x could not make.
            if (focusX < x) 
            { 
                scroll = true;
                x -= stepX*scale;
                focusX += stepX*scale;
                if (x < 0) {
                    focusX += x;
                    x = 0;
                    if (focusX < 0) { 
                        focusX = 0;
                    }
                }
            }
            // The right edge is crossed when the focus rectangle would extend past the screen; the
            // clamp keeps both the view and the focus inside browser.width.
            if (focusX - x > (screenWidth - focusWidth)*scale) { 
                scroll = true;
                x += stepX*scale;
                focusX -= stepX*scale;
                if (x + screenWidth*scale > browser.width) { 
                    focusX += x + screenWidth*scale - browser.width;
                    x = browser.width - screenWidth*scale;
                    if (focusX + focusWidth*scale > browser.width) { 
                        focusX = browser.width - focusWidth*scale;
                    }
                }
            }
            if (focusY < y) {
                scroll = true;
                y -= stepY*scale;
                focusY += stepY*scale;
                if (y < 0) {
                    focusY += y;
                    y = 0;
                    if (focusY < 0) { 
                        focusY = 0;
                    }
                }
            }
            if (focusY - y > (screenHeight - focusHeight)*scale) { 
                scroll = true;
                y += stepY*scale;
                focusY -= stepY*scale;
                if (y + screenHeight*scale > browser.height) { 
                    focusY += y + screenHeight*scale - browser.height;
                    y = browser.height - screenHeight*scale;
                    if (focusY + focusHeight*scale > browser.height) { 
                        focusY = browser.height - focusHeight*scale;
                    }
                }
            }
            // Without a scroll, only the old and new focus rectangles are repainted: the area
            // starts at the leftmost of the two and spans both plus the dotted border. For
            // example, focusWidth 120 and zoom 2 give 182 pixels.
            if (scroll) { 
                repaint();
            } else { 
                int oldX = dx <= 0 ? focusX : focusX - focusWidth*scale/zoom;
                int oldY = dy <= 0 ? focusY : focusY - focusHeight*scale/zoom;
                repaint((oldX - x)/scale, (oldY - y)/scale, 
                        focusWidth + focusWidth/zoom + 2, focusHeight + focusHeight/zoom + 2);
            }
        } else { 
            // At the most detailed level there is no focus, so the keys scroll the view and check
            // clamps it.
            x += dx*stepX;
            y += dy*stepY;
            check();
        }
    }

    /**
     * Clamps the viewport to the map, right and bottom before left and top, so a map smaller than
     * the view ends at 0. At coarser levels, a focus outside the view returns to the default
     * offset and is then kept inside the map. Always repaints.
     */
    private void check() { 
        if (x + screenWidth*scale > browser.width) { 
            x = browser.width - screenWidth*scale;
        }
        if (x < 0) { 
            x = 0;
        }
        if (y + screenHeight*scale > browser.height) { 
            y = browser.height - screenHeight*scale;
        }
        if (y < 0) { 
            y = 0;
        }
        if (scale != 1) {
            if (focusX < x || focusX - x > (screenWidth - focusWidth)*scale
                || focusY < y || focusY - y > (screenHeight - focusHeight)*scale)
            {
                focusX = x + focusX0;
                focusY = y + focusY0;
            }
            if (focusX + focusWidth*scale > browser.width) { 
                focusX = browser.width - focusWidth*scale;
            }
            if (focusY + focusHeight*scale > browser.height) { 
                focusY = browser.height - focusHeight*scale;
            }
        }
        repaint();
    }

    /**
     * Inverts the selection colour every BLINK_PERIOD ms, except while tiles are loading.
     */
    static class BlinkTask extends TimerTask {
        private final BrowserCanvas canvas;

        BlinkTask(BrowserCanvas canvas) { 
            this.canvas = canvas;
        }

        public void run() {
            if (!canvas.busy) { 
                // XOR with 0xFFFFFF alternates the colour between 0x800080 and 0x7FFF7F.
                canvas.selectionColor ^= 0xFFFFFF;
                canvas.repaint();
            }
        }
    }
    /**
     * Repeats the action of a held key; keyPressed creates it, and keyPressed or keyReleased
     * cancels it.
     */
    static class RepeatTask extends TimerTask { 
        int keyCode;

        private final  BrowserCanvas canvas;

        RepeatTask(BrowserCanvas canvas, int keyCode) {
            this.canvas = canvas;
            this.keyCode = keyCode;
        }

        /**
         * Runs on the timer thread and hands keyAction to the UI thread, so it never runs beside
         * paint.
         */
        public void run() { 
            if (!canvas.busy) { 
                Display.getDisplay(canvas.browser).callSerially(new Runnable() {
                    public void run() {
                        canvas.keyAction(keyCode);
                    }
                });
            }
        }
    }
}
