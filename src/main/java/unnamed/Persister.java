package unnamed;

import javax.microedition.lcdui.Display;

import wmmg.MIDletBoot;

/**
 * The application's one context: what the start builds, the settings, the session with the
 * server and the state the screens share.
 */
public final class Persister {
    private static Persister instance;

    public StringTable strings;
    public ErrorCodes errorCodes;
    public MIDletBoot boot;
    public MIDletBoot midlet;
    public TaskSource networkSource;
    public IndexManager indexManager;
    public Notifier notifier;
    public GpsManager gpsManager;
    public Display display;
    public final EventQueue eventQueue = new EventQueue();
    public Settings config = new Settings();
    public int delayPreset;
    public int delayMask = 63;
    public EntryList cacheIndex;
    public SlotTable slotTable = new SlotTable(new int[] { -1 });
    public ItemSlots slotList;
    public RequestQueue tileCache;

    public String activation;
    public String uin;
    public int sessionId;
    public boolean registered;
    public String user;
    public String password;
    public String session;
    public int requestType;
    /** The words of the search, or the reference of the link, that the next request sends. */
    public String query;
    public int retryCount;
    public int nextScreen = -1;
    /** The screen shown after a route was made with a fix: the map. */
    public int returnScreen = 2;
    public int returnCode;
    public int viewMode;
    public String demoMode;

    public Object currentItem;
    public Object selectedItem;
    public Object savedState;
    public Descriptor position;
    public Descriptor homePosition;
    public boolean positionLocked;

    public Descriptor route;
    public Descriptor lastRoute;
    public Descriptor activeRoute;
    public int state;
    public int resumed;
    public boolean connected;
    public final RouteState routeState = new RouteState();
    public final RouteLog statusLog = new RouteLog();

    public static final Persister create(StringTable strings, ErrorCodes errorCodes, MIDletBoot boot,
            TaskSource networkSource, IndexManager indexManager) {
        Persister p = new Persister();
        p.strings = strings;
        p.errorCodes = errorCodes;
        p.boot = boot;
        p.midlet = boot;
        p.networkSource = networkSource;
        p.indexManager = indexManager;
        p.display = Display.getDisplay(boot);
        instance = p;
        p.notifier = new Notifier(p);
        p.gpsManager = new GpsManager(p, strings);
        return p;
    }

    public static final Persister get() {
        return instance;
    }

    public static final Persister getInstance() {
        return instance;
    }

    public final void init() {
        Screen.imageRenderer = new Renderer();
        slotList = new ItemSlots("", new SlotType(0));
        demoMode = boot.getProperty("WF-Demo");
        if (demoMode != null) {
            BaseScreen.startWorker();
        }
        cacheIndex = EntryList.getInstance();
    }

    public final void setSettings(Settings settings) {
        config = settings;
        delayPreset = settings.delayPreset;
        delayMask = settings.delayMask;
    }

    /**
     * Puts the stored places into the list.
     */
    public final void initIndex() {
        Record[] stored = indexManager.getRecords();
        for (int i = 0; i < stored.length; i++) {
            cacheIndex.append(stored[i]);
        }
        cacheIndex.refresh();
    }

    public final boolean isLoggedIn() {
        return sessionId != 0;
    }

    /**
     * Sets the session, and makes the next request the sign-in (21).
     */
    public final void setup(String user, String password, String uin, String session, boolean registered) {
        setSession(user, password, uin, session, registered);
        requestType = 21;
    }

    public final void setSession(String user, String password, String uin, String session, boolean registered) {
        this.user = user;
        this.password = password;
        this.session = session;
        this.registered = registered;
        if (uin != null) {
            this.uin = uin;
        }
        if (session == null) {
            sessionId = 0;
        }
    }

    public final void save() {
        indexManager.flush();
    }

    public final ListBase getSession() {
        return ListBase.current;
    }

    public final void addToList(ImageEntry entry) {
        EntryList.getInstance().createEntry(entry.getTitle(), entry.getSubtitle(), entry.getLat(),
                entry.getLon(), entry.getRows());
    }

    public final void removeFromList(ImageEntry entry) {
        if (entry instanceof Record) {
            EntryList.getInstance().removeEntry((Record) entry);
        }
    }

    /**
     * The request is over; save keeps the session (after signing in or out) in the store, so a
     * later start knows it.
     */
    public final void endRequest(boolean save) {
        retryCount = 0;
        if (save) {
            indexManager.attach(this);
            indexManager.flush();
        }
    }

    /**
     * Puts back the position saved before a request.
     */
    public final void restore(Object saved) {
        if (saved instanceof Descriptor) {
            position = (Descriptor) saved;
        }
        savedState = null;
    }

    public final void reconnect() {
        Connection.getInstance().connect();
    }

    public final boolean isSessionActive() {
        return isLoggedIn();
    }

    /**
     * The route asked for (connected) and not yet calculated: its destination, lastRoute, with the
     * route request (type 3) made ready for screen 13; null when there is none.
     */
    public final Descriptor checkRoute() {
        if (!connected || lastRoute == null) {
            return null;
        }
        connected = false;
        requestType = 3;
        retryCount = 0;
        return lastRoute;
    }

    public final void setRoute(Descriptor route) {
        this.route = route;
    }

    public final void disconnect() {
        connected = false;
    }

    public final void reset() {
        route = null;
        lastRoute = null;
        activeRoute = null;
        routeState.active = false;
    }
}
