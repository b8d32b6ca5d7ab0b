/*
 * Runs application startup as one ordered sequence and reports progress from 5 to 100 as it goes.
 * It builds the index manager, resource table, network task source and persister, then loads
 * resources, starts the event queue, loads and verifies the index, connects, and picks the first
 * screen through checkState. checkState and shutdown reach the persister and index manager through
 * their static get() accessors rather than through fields. Each failure type gets its own error
 * text on the progress display. shutdown does nothing unless a run has reached its end.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreFullException;

import wmmg.MIDletBoot;

public final class BootSequence {
    /**
     * Set only after every step and checkState have returned without throwing, so shutdown skips
     * teardown after a failed or retried boot.
     */
    private boolean finished;

    public final void run(MIDletBoot boot) {
        Persister persister;
        IndexManager indexManager;
        ErrorCodes errorCodes;
        // Fetched before the try so that every catch block can report on the same progress
        // display.
        Progress progress = boot.getProgress();
        try {
            errorCodes = boot.getErrorCodes();
            progress.setStep(5);
            indexManager = IndexManager.create(errorCodes);
            progress.setStep(10);
            progress.setStep(15);
            StringTable resources = new ResourceTable();
            progress.setStep(20);
            TaskSource networkSource = new TaskSource(boot.getStore(), boot.getNetwork());
            progress.setStep(23);
            persister = Persister.create(resources, errorCodes, boot, networkSource, indexManager);
            progress.setStep(25);
            persister.init();
            progress.setStep(30);

            String activation = boot.getProperty("WF-Activation");
            persister.activation = activation;
            // An empty WF-Activation value is turned into null, so from here on a single null test
            // decides whether activation is present.
            if (persister.activation != null && persister.activation.length() == 0) {
                persister.activation = null;
            }
            String uin;
            // With activation present, the WF-Uin property goes to the index manager and the
            // persister's own uin is cleared.
            if (persister.activation != null) {
                uin = boot.getProperty("WF-Uin");
                indexManager.setUin(uin);
                persister.uin = null;
            }
            progress.setStep(35);
            // Asks for a collection of garbage left by the earlier steps before the resource table
            // loads.
            System.gc();
            resources.load();
            progress.setStep(40);
            // A retry boot shows the error text with id 653 and returns before the event queue
            // starts. finished stays false, so shutdown later does nothing.
            if (boot.isRetry()) {
                progress.showError(resources.get((short)653), true);
                return;
            }
            persister.eventQueue.start();
            progress.setStep(45);
            EntryList entrylist = EntryList.getInstance();
            progress.setStep(50);
            ListBase.init();
            ListBase.attach(entrylist);
            progress.setStep(55);
            progress.setStep(60);
            boot.prepareApp();
            progress.setStep(65);
            progress.setStep(70);
            // The index is loaded, then verified, and only then are its settings and session id
            // handed to the persister.
            indexManager.load();
            progress.setStep(75);
            progress.setStep(80);
            indexManager.verify();
            progress.setStep(85);
            persister.setSettings(indexManager.getSettings());
            progress.setStep(90);
            persister.sessionId = indexManager.getSessionId();
            progress.setStep(95);

            try {
                // A SecurityException from this connect is absorbed by disconnecting, so a refused
                // connection here does not end the boot. The outer handler covers such exceptions
                // from earlier steps.
                Connection.getInstance().connect();
            } catch (SecurityException e) {
                Connection.getInstance().disconnect();
            }

            progress.setStep(97);
            // initIndex runs only when the index holds data.
            if (!indexManager.isEmpty()) {
                persister.initIndex();
            }

            progress.setStep(98);
            GpsManager gpsManager = persister.gpsManager;
            boolean gpsPending = false;
            // The positioning provider is started only when the GPS manager reports it is not
            // idle.
            if (!gpsManager.isIdle()) {
                gpsPending = true;
            }

            if (gpsPending) {
                System.out.println("BootSequence: starting positioning");
                gpsManager.startProvider();
            }
            progress.setStep(100);

            // If checkState throws, the catch blocks report it and finished stays false.
            checkState();
            finished = true;
        } catch (IOException e) {
            progress.showError(new StringBuffer().append("The application could not finish the install!\n\nDuring this step the application needs to access the internet in order to retrieve resources.\n\nPlease check your internet access point Message: ").append(e.getMessage()).toString(), false);
        } catch (SecurityException e) {
            // A SecurityException from any step releases the boot object before the message is
            // shown.
            boot.release();
            progress.showError("This application requires an internet connection to be able to work. Please press 'Quit' to exit the application", false);
        } catch (RecordStoreFullException e) {
            progress.showError("The application could not finish the install!\n\nYour phone does not have enough free RMS space to store the second part of the install.\n\nPlease free up more space by removing other applications", false);
        } catch (OutOfMemoryError e) {
            progress.showError("Could not start the application\n\nYour device does not have enough memory to run this application.", false);
        } catch (VirtualMachineError e) {
            progress.showError("Could not start the application\n\nA VirtualMachineError has occured while trying to startthe application. This indicates that the Java environment on your device is broken\n\nPlease contact your phone's vendor for more information", false);
        } catch (Throwable ex) {
            progress.showError(new StringBuffer().append("An unexpected error has occured!\n\nA serious problem has occurred which hinders this application from starting properly.\nPlease visit the FAQ section at mapapp.example with the following information: \n\n").append(ex.toString()).toString(), false);
            ex.printStackTrace();
        }
    }

    /**
     * Shows at most one notification, chosen in priority order: first run (32), then empty index
     * (17), then not logged in. The not-logged-in case clears the setup, sets nextScreen to 21 and
     * notifies 13. Last comes the pending display when boot is not ready. If every check passes,
     * nothing is shown.
     */
    public static final void checkState() {
        Persister persister = Persister.get();
        Notifier notifier = persister.notifier;
        IndexManager indexManager = IndexManager.get();
        MIDletBoot boot = persister.boot;

        if (boot.isFirstRun()) {
            notifier.notify(32, false);
        } else if (indexManager.isEmpty()) {
            notifier.notify(17, false);
        } else if (!persister.isLoggedIn()) {
            persister.setup(null, null, null, null, false);
            persister.nextScreen = 21;
            notifier.notify(13, false);
        } else if (!boot.isReady()) {
            notifier.showPending();
        }
    }

    public final void pause() {
        Connection.getInstance().stop();
    }

    /**
     * A SecurityException on reconnect is swallowed, leaving the connection as connect left it.
     */
    public final void resume() {
        try {
            Connection.getInstance().connect();
        } catch (SecurityException e) {
            return;
        }
    }

    /**
     * Teardown order: close the connection, release the GPS source, stop the network source, then
     * attach, close and flush the index manager. The cache index is flushed only when dirty, and
     * the event queue is stopped last. Each part is skipped when it is null.
     */
    public final void shutdown() {
        if (finished) {
            Persister persister = Persister.get();
            Connection.getInstance().close(true);
            if (persister != null) {
                GpsManager gpsManager;
                if ((gpsManager = persister.gpsManager) != null) {
                    gpsManager.releaseSource();
                }
                TaskSource networkSource;
                if ((networkSource = persister.networkSource) != null) {
                    networkSource.stop();
                }
                IndexManager indexManager;
                if ((indexManager = IndexManager.get()) != null) {
                    indexManager.attach(persister);
                    indexManager.close();
                    indexManager.flush();
                    if (persister.cacheIndex.dirty) {
                        indexManager.flush(persister.cacheIndex);
                    }
                }
                persister.eventQueue.stop();
            }
        }
    }
}
