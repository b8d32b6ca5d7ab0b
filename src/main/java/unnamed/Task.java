/*
 * Runs on its own thread. One generation number per run tags the changes it makes to the shared
 * EntryList, so the list can commit or roll back that run's work. Requests are rebuilt and resent
 * in a loop while the reply asks for it; a good reply is then parsed into records and links and
 * stored in the shared Persister by request type. run and cancel synchronize on the task, so a
 * cancel either finds the current request to close or is seen before the next one starts.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One server request of the request screen, of the type game.requestType: it writes the request,
 * sends it again while the reply asks for that, takes what the reply brings, and ends in
 * handleResult with the request's code, or handleError; cancel stops it and drops its end.
 */
public final class Task implements Runnable {
    /** The generation of the last favourites sync. */
    private static int generation;
    /**
     * The screen that receives the result; its task field tells which task is still wanted.
     */
    private final MessageScreen screen;
    private boolean cancelled;
    private XmlPostRequest request;

    public Task(MessageScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        Persister game = Persister.get();
        int type = game.requestType;
        EntryList list = EntryList.getInstance();
        // Each run takes a new generation, so overlapping runs do not mix their list changes.
        int gen = ++generation;
        Sink unreported = new Sink(), added = new Sink(), removed = new Sink();
        int code;
        try {
            // For a favourites sync, advance fills the three sinks with what is to be sent; write
            // and read use them later.
            if (type == 8) {
                list.advance(gen, unreported, added, removed);
            }
            game.errorCodes.busyCount = 0;
            SyncPostRequest r;
            boolean again;
            do {
                r = (SyncPostRequest) XmlPostRequest.create(game.errorCodes);
                // Publishing the request and checking the flag under one lock means cancel cannot
                // slip in between them unseen.
                synchronized (this) {
                    request = r;
                    if (cancelled) {
                        r.closeStreams();
                        return;
                    }
                }
                XmlWriter w = r.openWriter();
                write(w, type, game, unreported, added, removed);
                w.flush();
                // exchange returns true when the reply asks for the request to be sent again. Each
                // pass builds a fresh request and counts the retry.
                again = r.exchange();
                r.closeStreams();
                if (again) {
                    game.retryCount++;
                }
            } while (again);
            // The reply is only parsed when the last exchange ended with error code 0; otherwise
            // that code becomes the result.
            code = r.errorCode == 0 ? read(r.reader, type, game, list, gen, unreported, removed) : r.errorCode;
        } catch (Exception e) {
            // On any failure the generation's pending list changes are reset before the error is
            // reported.
            list.reset(gen);
            screen.handleError(e);
            return;
        }
        list.reset(gen);
        // Only the task the screen still holds reports, so a replaced or cancelled task's result
        // is dropped.
        synchronized (screen) {
            if (screen.task == this) {
                screen.handleResult(code);
            }
        }
    }

    public final synchronized void cancel() {
        cancelled = true;
        if (request != null) {
            request.closeStreams();
        }
    }

    /**
     * Every request carries type, retry, uin, session and query on its root element; the branches
     * add what each type needs.
     */
    private static void write(XmlWriter w, int type, Persister game, Sink unreported, Sink added, Sink removed) {
        w.start("request").attribute("type", type).attribute("retry", w.retries)
                .attribute("uin", IndexManager.getInstance().getUin()).attribute("session", game.sessionId)
                .attribute("query", game.query);
        if (type == 10) {
            Vector held = game.slotList.getSecondaryItems();
            // The count of items already held tells the server where the further hits begin.
            w.attribute("start", held == null ? 0 : held.size());
        } else if (type == 3) {
            // The route's two ends: the position of the fix, and the destination.
            PositionSnapshot from = (PositionSnapshot) game.route;
            ImageEntry to = (ImageEntry) game.lastRoute;
            w.attribute("from_lat", from.x).attribute("from_lon", from.y).attribute("to", to.getName())
                    .attribute("to_lat", to.getLat()).attribute("to_lon", to.getLon());
        } else if (type == 21) {
            w.attribute("user", game.user).attribute("password", game.password).attribute("activation", game.activation);
        } else if (type == 8) {
            for (int i = 0; i < added.size; i++) {
                Record r = (Record) added.elements.elementAt(i);
                w.start("add").attribute("name", r.title).attribute("description", r.subtitle).attribute("lat", r.x)
                        .attribute("lon", r.y);
                for (int j = 0; r.rows != null && j < r.rows.length; j++) {
                    w.start("row").attribute("name", r.rows[j][0]).attribute("value", r.rows[j][1])
                            .attribute("tag", r.rows[j][2]).end();
                }
                w.end();
            }
            for (int i = 0; i < removed.size; i++) {
                w.start("remove").attribute("id", (String) removed.elements.elementAt(i)).end();
            }
            // Records in unreported are also sent as removals, by their own id.
            for (int i = 0; i < unreported.size; i++) {
                w.start("remove").attribute("id", ((Record) unreported.elements.elementAt(i)).id).end();
            }
        }
        w.end();
    }

    /**
     * Takes what a good reply brings for the type; the request's code, 0 unless the reply refused
     * a licence (category 9).
     */
    private static int read(ResponseReader reply, int type, Persister game, EntryList list, int gen, Sink unreported,
            Sink removed)
            throws ParseException {
        Vector entries = new Vector(), places = new Vector();
        Record place = null;
        // Starts at 1 to skip the root, which carries only codes. Each row joins the most recent
        // place before it; rows that come before any place are ignored.
        for (int i = 1; i < reply.names.size(); i++) {
            String name = (String) reply.names.elementAt(i);
            Hashtable a = (Hashtable) reply.attributes.elementAt(i);
            if (name.equals("place")) {
                place = new Record((byte) 1, ResponseReader.number(a, "id"), text(a, "name"), text(a, "description"),
                        ResponseReader.number(a, "lat"), ResponseReader.number(a, "lon"), new String[0][]);
                places.addElement(place);
            } else if (name.equals("row") && place != null) {
                // Grows the place's row array by one per row, so a place with two rows ends as a
                // two-element array.
                String[][] rows = new String[place.rows.length + 1][];
                System.arraycopy(place.rows, 0, rows, 0, place.rows.length);
                rows[place.rows.length] = new String[] { text(a, "name"), text(a, "value"), text(a, "tag") };
                place.rows = rows;
            } else if (name.equals("link")) {
                Entry e = new Entry(text(a, "name"), text(a, "url"), null, 0, ResponseReader.number(a, "type"));
                e.detail = text(a, "detail");
                entries.addElement(e);
            }
        }
        switch (type) {
        case 0:
        case 1:
        case 2:
        case 10:
            // A new search starts a new list; more hits (10) replace the links and add places.
            if (type == 10) {
                game.slotList.clearSlot(0);
            } else {
                game.slotList = new ItemSlots("", new SlotType(0));
            }
            // Links and places are put into slot 0 one after the other.
            if (!entries.isEmpty()) {
                game.slotList.setSlotItems(0, entries.size(), entries.size(), entries);
            }
            if (!places.isEmpty()) {
                game.slotList.setSlotItems(0, places.size(), places.size(), places);
            }
            break;
        case 3:
            // The route is made: its destination is the active route.
            game.activeRoute = game.lastRoute;
            game.routeState.active = true;
            break;
        case 19:
            game.currentItem = place;
            ListBase.current = new ListBase(places, null, true);
            break;
        case 8:
            // The server's list replaces the records of the same ids; the records sent as added
            // came back among them, and the removals sent are done.
            for (int i = 0; i < places.size(); i++) {
                Record r = (Record) places.elementAt(i);
                list.removeMatching(gen, r.id);
                list.addEntry(gen, r.id, r.title, r.subtitle, r.x, r.y, r.rows);
            }
            for (int i = 0; i < removed.size; i++) {
                // Removal ids were sent as strings, so they are parsed back to ints to match
                // records.
                list.removeMatching(gen, Integer.parseInt((String) removed.elements.elementAt(i)));
            }
            list.commit(gen);
            for (int i = 0; i < unreported.size; i++) {
                IndexManager.getInstance().markRemoved((Record) unreported.elements.elementAt(i));
            }
            break;
        case 21:
            int licence = ResponseReader.number((Hashtable) reply.attributes.elementAt(0), "licence");
            if (licence != 0) {
                // A non-zero licence value becomes the request's code in category 9, and the
                // session is left unchanged.
                return ErrorCodes.compose(0x90000, licence);
            }
            game.sessionId = ResponseReader.number((Hashtable) reply.attributes.elementAt(0), "session");
            break;
        case 22:
            game.setSession(null, null, null, null, false);
            break;
        }
        return 0;
    }

    /**
     * Missing attributes read as empty strings rather than null.
     */
    private static String text(Hashtable a, String name) {
        String s = (String) a.get(name);
        return s == null ? "" : s;
    }
}
