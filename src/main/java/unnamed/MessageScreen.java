/*
 * Shows a progress message for the current game.requestType while a Task runs on the scheduler,
 * then turns the outcome into the next screen or a result dialog. The constructor picks title and
 * message and schedules the task. cancel and handleError do nothing once task is null, while
 * handleResult always clears task and proceeds. handleResult and handleError set state and
 * command. handleKey reads these later to decide where the soft keys lead.
 */
package unnamed;

import java.io.IOException;

public abstract class MessageScreen extends Screen {
    public String title;
    public String message;
    /**
     * Drives keys 0 and 2 in handleKey: 1 reshows backScreen, 2 or 3 shows screen 15, 4 only arms
     * 5, 5 clears history and reshows backScreen, 7 restarts as request 3, 9 clears the session,
     * 10 shows screen 0, and anything else goes back.
     */
    private int state;
    /**
     * Drives key 1: 1 reshows backScreen, 6 clears the tile cache first, 8 reconnects first, and
     * any other value goes back.
     */
    private int command;
    public Task task;

    public MessageScreen() {
        title = messages.get((short) 69);
        // Request type 0 leaves message null; any type not listed gets the generic text 68.
        switch (game.requestType) {
            case 3:
                message = messages.get((short) 70);
                break;

            case 9:
            case 19:
                message = messages.get((short) 185);
                break;

            case 8:
                message = messages.get((short) 534);
                break;

            case 20:
                message = messages.get((short) 445);
                break;

            case 4:
            case 5:
            case 6:
            case 15:
            case 16:
            case 17:
            case 23:
                if (game.registered)
                    message = messages.get((short) 312);
                else
                    message = messages.get((short) 71);
                break;

            case 13:
                message = messages.get((short) 312);
                break;

            case 21:
            case 22:
                message = messages.get((short) 72);
                title = messages.get((short) 200);
                break;

            case 0:
                break;

            default:
                message = messages.get((short) 68);
                break;
        }
        // With both at 0, any key goes back until a result or error changes them.
        state = 0;
        command = 0;
        task = new Task(this);
        scheduler.schedule(task, (byte) 0);
    }

    public final void cancel() {
        // Checking and clearing task under the lock means only the first of cancel and handleError
        // acts on a given task.
        synchronized (this) {
            if (task == null)
                return;
            task.cancel();
            task = null;
        }
        // Request type 21 returns to the previous screen rather than reshowing backScreen.
        if (game.requestType == 21)
            navigator.goBack();
        else
            navigator.showScreen(backScreen, false);
    }

    // errorCode: high 16 bits give the error category, low 16 bits the detail.
    public final void handleResult(int errorCode) {
        synchronized (this) {
            task = null;
        }
        StringBuffer strbuf = new StringBuffer(100);
        // For example 0x0004FF37 splits into type 0x40000 (262144) and subCode (short)0xFF37 =
        // -201.
        int type = errorCode & 0xffff0000;
        short subCode = (short) (errorCode & 0xffff);
        String errMsg = ErrorCodes.describe(errorCode);
        // 524288 is category 0x80000 with detail 0, and it counts as success just like 0.
        if (errorCode == 0 || errorCode == 524288) {
            state = 1;
            switch (game.requestType) {
                case 10:
                case 0:
                case 1:
                case 2:
                    ItemSlots slots = game.slotList;
                    slots.getCount();
                    boolean found = false;
                    // Request 1 tests hasItems and the others test hasAnyItems. If items are
                    // found, request 0 goes to screen 27 and requests 10, 1 and 2 go to screen 12.
                    // If none are found, a message is shown instead.
                    if (game.requestType == 1)
                        found = slots.hasItems();
                    else
                        found = slots.hasAnyItems();
                    if (found) {
                        if (game.requestType == 0)
                            navigator.showScreen(27, true);
                        else
                            navigator.showScreen(12, true);
                    } else {
                        navigator.showMessage(messages.get((short) 74), messages.get((short) 76), 4);
                    }
                    break;

                case 9:
                    navigator.showScreen(14, true);
                    break;

                case 20:
                    navigator.showScreen(5, false);
                    break;

                case 19:
                    navigator.showScreen(6, true);
                    break;

                case 3:
                    // Saved state is restored first. With a valid GPS fix the game returns to
                    // returnScreen in view mode 6, and position moves to homePosition unless it is
                    // locked. Without a fix it goes to screen 3.
                    game.restore(game.savedState);
                    int next = 0;
                    if (GpsManager.getInstance().hasValidFix()) {
                        next = game.returnScreen;
                        game.viewMode = 6;
                        if (!game.positionLocked)
                            game.position = game.homePosition;
                    } else {
                        next = 3;
                    }
                    navigator.showScreen(next, true);
                    break;

                case 4:
                case 5:
                case 6:
                case 15:
                case 16:
                case 17:
                    if (game.registered) {
                        // State 0 makes the soft key go back instead of reshowing backScreen.
                        if (helper.isActive())
                            state = 0;
                        navigator.showMessage(messages.get((short) 77), messages.get((short) 650), 4);
                    } else {
                        navigator.showMessage(messages.get((short) 77), messages.get((short) 78), 4);
                    }
                    break;

                case 13:
                    navigator.showMessage(messages.get((short) 77), messages.get((short) 650), 4);
                    break;

                case 21:
                    // Switching to type 23 makes the final check skip ending the request;
                    // screen 13 then runs the follow-up.
                    game.registered = true;
                    game.requestType = 23;
                    navigator.showScreen(13, false);
                    break;

                case 22:
                    game.endRequest(true);
                    // State 10 makes keys 0 and 2 lead to screen 0.
                    state = 10;
                    navigator.showMessage(messages.get((short) 77), messages.get((short) 651), 4);
                    break;

                case 23:
                    game.endRequest(true);
                    navigator.showScreen(0, false);
                    break;

                default:
                    navigator.showScreen(backScreen, false);
                    break;
            }
        } else if (game.requestType == 23) {
            game.endRequest(true);
            navigator.showScreen(0, false);
        } else {
            // Type 17 is grouped with these in the constructor and on success, but it is not in
            // this list and falls through to the category checks.
            if (game.requestType == 4 || game.requestType == 5 || game.requestType == 6 || game.requestType == 15 ||
                    game.requestType == 16) {
                state = 1;
                if (game.registered)
                    strbuf.append(messages.get((short) 299));
                else
                    strbuf.append(messages.get((short) 368));
                strbuf.append(errMsg);
                navigator.showMessage(messages.get((short) 298), strbuf.toString(), 4);
            } else if (game.requestType == 13) {
                state = 1;
                strbuf.append(messages.get((short) 299));
                strbuf.append(errMsg);
                navigator.showMessage(messages.get((short) 298), strbuf.toString(), 4);
            } else if (type == 327680) {
                game.requestType = 21;
                navigator.showScreen(13, false);
            } else {
                // In category 0x40000, details -402, -206, -201 and -5 pass 3 to showMessage and
                // set state 4. -401 and -212 pass 4. Any other detail leaves title null and state
                // unchanged.
                if (type == 262144) {
                    int nextScreen = 4;
                    String title = null;
                    switch (subCode) {
                        case -402:
                        case -206:
                        case -201:
                            command = 0;
                            if (subCode == -402) {
                                title = messages.get((short) 81);
                                strbuf.append(messages.get((short) 199));
                            } else {
                                title = messages.get((short) 360);
                                strbuf.append(messages.get((short) 362));
                            }
                            nextScreen = 3;
                            // In state 4 the first press of key 0 or 2 only moves to state 5; the
                            // second press clears history and reshows backScreen.
                            state = 4;
                            break;

                        case -401:
                            title = messages.get((short) 81);
                            strbuf.append(messages.get((short) 198));
                            state = 0;
                            break;

                        case -5:
                            title = messages.get((short) 359);
                            // Command 1 makes soft key 1 reshow backScreen.
                            command = 1;
                            strbuf.append(messages.get((short) 361));
                            nextScreen = 3;
                            state = 4;
                            break;

                        case -212:
                            title = messages.get((short) 81);
                            strbuf.append(messages.get((short) 350));
                            state = 1;
                            break;
                    }
                    strbuf.append(errMsg);
                    navigator.showMessage(title, strbuf.toString(), nextScreen);
                } else if (type == 393216) {
                    switch (subCode) {
                        case -306:
                            strbuf.append(messages.get((short) 86));
                            break;

                        case -308:
                            strbuf.append(messages.get((short) 368));
                            break;

                        case -311:
                            strbuf.append(messages.get((short) 513));
                            break;

                        case -309:
                            strbuf.append(messages.get((short) 512));
                            break;

                        case -304:
                            strbuf.append(messages.get((short) 85));
                            break;

                        case -303:
                            strbuf.append(messages.get((short) 84));
                            break;

                        case -302:
                            strbuf.append(messages.get((short) 83));
                            break;

                        default:
                            strbuf.append(messages.get((short) 87));
                            break;
                    }
                    strbuf.append(ErrorCodes.describe(errorCode));
                    state = 2;
                    navigator.showMessage(messages.get((short) 74), strbuf.toString(), 4);
                } else if (type == 524288 && subCode == -4) {
                    state = 1;
                    navigator.showMessage(messages.get((short) 88), messages.get((short) 89),
                                4);
                } else if (type == 524288 && subCode == -209) {
                    int nextScreen = 4;
                    String title;
                    if (IndexManager.getInstance().currentIndex.length() != 0) {
                        // an index is present: offer cancel
                        title = messages.get((short) 360);
                        strbuf.append(messages.get((short) 362));
                        nextScreen = 3;
                        state = 4;
                        command = 0;
                        // The appended tag tells the two -209 branches apart in the shown text.
                        strbuf.append(" (8:-209P)");
                    } else {
                        title = messages.get((short) 81);
                        strbuf.append(messages.get((short) 263));
                        state = 2;
                        strbuf.append(" (8:-209A)");
                    }
                    navigator.showMessage(title, strbuf.toString(), nextScreen);
                } else if (type == 524288 && subCode == -308) {
                    String title = messages.get((short) 74);
                    strbuf.append(messages.get((short) 435));
                    strbuf.append(errMsg);
                    state = 1;
                    navigator.showMessage(title, strbuf.toString(), 4);
                } else if (type == 589824 && subCode == 1) {
                    // State 0 makes every key go back after this message.
                    state = 0;
                    String licenseText = messages.get((short) 515);
                    navigator.showMessage(messages.get((short) 77), licenseText, 4);
                } else {
                    int nextScreen = 4;
                    // Request 21 gets state 0 so keys go back; other requests reshow backScreen.
                    if (game.requestType == 21)
                        state = 0;
                    else
                        state = 1;
                    // Category 0x10000 leaves the request open: the final check skips endRequest
                    // for it.
                    if (type == 65536) {
                        strbuf.append(errMsg);
                        strbuf.append(" ");
                        strbuf.append(messages.get((short) 92));
                    } else if (type == 524288) {
                        // Category 0x80000 forces state 1 even for request 21, unless -502
                        // overrides it below.
                        state = 1;
                        switch (subCode) {
                            case -501:
                                strbuf.append(messages.get((short) 442));
                                break;
                            case -502:
                                strbuf.append(messages.get((short) 471));
                                nextScreen = 3;
                                // With state 7 and command 8, key 1 reconnects and reshows
                                // backScreen, and keys 0 and 2 restart as request 3 on screen 13.
                                state = 7;
                                command = 8;
                                break;
                            case -503:
                            case -504:
                                strbuf.append(messages.get((short) 472));
                                break;
                            default:
                                strbuf.append(messages.get((short) 90));
                                break;
                        }
                        strbuf.append(errMsg);
                    } else {
                        strbuf.append(messages.get((short) 90));
                        strbuf.append(errMsg);
                    }
                    navigator.showMessage(messages.get((short) 74), strbuf.toString(),
                                nextScreen);
                }
            }
        }
        // Ends the request as not successful unless the category is 0x10000 or 0x50000 or the
        // request type is 21, 22 or 23. This runs on success too. requestType is read after the
        // branches above, so a switch to 21 or 23 made there also skips it.
        if (type != 65536 && type != 327680 && game.requestType != 21 &&
                game.requestType != 22 && game.requestType != 23)
            game.endRequest(false);
    }

    /**
     * Once cancel or handleResult has cleared task, a later error is ignored.
     */
    public final void handleError(Exception ge) {
        synchronized (this) {
            if (task == null)
                return;
            task = null;
        }
        if (game.requestType == 21)
            state = 0;
        else
            state = 1;
        // InterruptedException and IOException get fixed texts; any other exception shows its
        // toString.
        if (ge instanceof InterruptedException)
            navigator.showMessage(messages.get((short) 91), messages.get((short) 351), 4);
        else if (ge instanceof IOException)
            navigator.showMessage(messages.get((short) 91), messages.get((short) 92), 4);
        else
            navigator.showMessage(messages.get((short) 91), ge.toString(), 4);
    }

    /**
     * Key 1 acts on command, and keys 0 and 2 act on state. The method always returns false.
     */
    public final boolean handleKey(int i) {
        if (i == 1) {
            switch (command) {
                case 1:
                    navigator.showScreen(backScreen, false);
                    break;

                case 6:
                    game.tileCache.clear();
                    navigator.showScreen(backScreen, false);
                    break;

                case 8:
                    game.reconnect();
                    navigator.showScreen(backScreen, false);
                    break;

                case 2:
                case 4:
                case 5:
                case 7:
                default:
                    navigator.goBack();
                    break;
            }
        } else if (i == 0 || i == 2) {
            if (state == 1)
                navigator.showScreen(backScreen, false);
            else if (state == 2 || state == 3)
                navigator.showScreen(15, false);
            else if (state == 4)
                state = 5;
            else if (state == 5) {
                navigator.clearHistory();
                navigator.showScreen(backScreen, false);
            } else if (state == 7) {
                game.retryCount = 0;
                game.requestType = 3;
                navigator.showScreen(13, true);
            } else if (state == 9) {
                // The session is cleared and helper reset before going back.
                game.setSession(null, null, null, null, false);
                helper.reset();
                navigator.goBack();
            } else if (state == 10) {
                navigator.showScreen(0, false);
            } else {
                navigator.goBack();
            }
        }
        return false;
    }
}
