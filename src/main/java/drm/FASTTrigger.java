package drm;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FASTTrigger {

    public static FASTTriggerUnit[] theTriggerUnits = null;
    public static boolean isInDialog = false;
    public static FASTTrigger theFASTTriggerInstance = null;
    public static boolean isDebug = false; /* Set to true if diagnostic messages are needed */

    /**
     * The constructor always overwrites this, with the manifest value or with 15 on failure.
     */
    public long FASTGlobalIgnoreTimerValue = 20; /* The timer value used */
    public Timer FASTGlobalIgnoreTimer = null;
    public Timer triggerActionTimer = null;
    public FASTGlobalTimerTask myFASTGlobalTimerTask;
    public static boolean FASTGlobalIgnore = false; /* Prevents checking the triggers if the flag is high */
    public static MIDlet midlet = null;
    public static DRMI drmInterface;
    public static boolean shallPauseAndResumeGameOnAd = true; /* If set to false, game will not pause when ad shown */
    public static boolean shallShowDialog = true; /* If set to false, no dialog prompt will be shown */

    /**
     * Returns a copy of s without any occurrence of c, e.g. ("a b c", ' ') gives "abc"; a null s
     * falls into the catch and comes back null.
     */
    public static String removeTheChar(String s, char c) {
        try {
            String r = "";

            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) != c) {
                    r += s.charAt(i);
                }
            }
            return r;
        } catch (Exception e) {
        }
        return s;
    }

    public class FASTGlobalTimerTask extends TimerTask {

        private long timeOutValue = 0; /* The time out limit for the tick */
        private long ticker = 0; /* The current tick */
        private FASTTrigger myFASTTrigger;

        public FASTGlobalTimerTask(long theTimeout, FASTTrigger theFASTTrigger) {
            timeOutValue = theTimeout; /* Sets the time out limit */
            myFASTTrigger = theFASTTrigger; /* keep a reference to the owning FASTTrigger */

        }

        /**
         * With the 1 ms first delay and 1 s period, tick N runs at about N-1 seconds, so a limit
         * of 15 clears the flag after roughly 14 s.
         */
        public void run() {

            ticker++; /* Increase the tick time */

            try {
                // Ticker starts counting at 1, so a limit of zero or less is never reached and the
                // flag stays set until stopGlobalTriggerIgnoreTimer.
                if (ticker == timeOutValue) {
                    /* Time reached our time limit, now stopping the timer */
                    cancel();
                    myFASTTrigger.FASTGlobalIgnoreTimer.cancel();
                    FASTGlobalIgnore = false;
                    ticker = 0;
                } else {
                    /* Timer has not expired yet */
                    FASTGlobalIgnore = true;  /* Prevent checking for triggers */
                }
            } catch (Exception e) {
                if (isDebug) {
                    System.out.println("Debug. Exception in FASTGlobalTimerTask run()");
                    e.printStackTrace();
                }
                // On failure the flag stays set rather than letting triggers through.
                FASTGlobalIgnore = true;
                ticker = 0;
            }
        }

        private FASTGlobalTimerTask(){
            /* The constructor is hidden */
        }
    }

    /**
     * Sets the flag before touching the timers so no trigger check slips in while they are being
     * replaced.
     */
    public void startGlobalIgnoreTimer() {
        FASTGlobalIgnore = true; /* prevent adding any more matches to our timer */
        try {
            // On the first call both fields are null; the resulting exception is swallowed on
            // purpose.
            FASTGlobalIgnoreTimer.cancel();
            myFASTGlobalTimerTask.cancel();
        } catch (Exception e) {
        }

        FASTGlobalIgnoreTimer = null;
        myFASTGlobalTimerTask = null;

        try {
            FASTGlobalIgnoreTimer = new Timer();
            myFASTGlobalTimerTask = new FASTGlobalTimerTask(FASTGlobalIgnoreTimerValue, this); /*Create a timer task, set the time here to FASTGlobalIgnoreTimerValue */
            FASTGlobalIgnoreTimer.schedule(myFASTGlobalTimerTask, 1, 1000); /* Set the timer to tick every second */
        } catch (Exception e) {
            if (isDebug) {
                System.out.println("Debug. Exception in startGlobalIgnoreTimer");
                e.printStackTrace();
            }
            // If scheduling fails, clear the flag so triggers are not blocked with no timer to
            // release them.
            FASTGlobalIgnore = false;
        }
    }

    public void stopGlobalTriggerIgnoreTimer() {
        try {
            if (FASTGlobalIgnoreTimer != null) FASTGlobalIgnoreTimer.cancel(); /* Stop the timer */
            if (myFASTGlobalTimerTask != null) myFASTGlobalTimerTask.cancel();
        } catch (Exception e) {
            if (isDebug) {
                System.out.println("Debug. Exception in stopTriggerIgnoreTimer");
                e.printStackTrace();
            }
        }
        FASTGlobalIgnoreTimer = null; /* Free the timer */
        myFASTGlobalTimerTask = null;  /* Free the tick class */
        FASTGlobalIgnore = false;
    }

    /**
     * Empty separators between items are skipped, e.g. "a,,b," gives ["a", "b"]; an empty input
     * gives null and a null input throws before the try.
     */
    public Vector splitTheString(String stringToSplit, String separator) {
        if (stringToSplit.length() < 1) return null; /* There is nothing to split here */
        try {
            Vector stringsFound = new Vector();
            String remainingString = stringToSplit;

            while (remainingString.length() > 0) {

                int separatorStartingIndex = remainingString.indexOf(separator);
                if (separatorStartingIndex == -1) {
                    stringsFound.addElement(remainingString);
                    return stringsFound;
                }
                if (remainingString.startsWith(separator)) {
                    remainingString = remainingString.substring(separator.length());
                    continue;
                }
                stringsFound.addElement(remainingString.substring(0, separatorStartingIndex));
                remainingString = remainingString.substring(separatorStartingIndex + separator.length());
            }
            return stringsFound;
        } catch (Exception e) {
            return null;
        }
    }

    private FASTTrigger() {
        /* The constructor is hidden */
    }

    public FASTTrigger(DRMI _interface) {
        System.out.println("Instantiated the FASTTrigger class");
        drmInterface = _interface;
        // Throws ClassCastException outside the try if the interface is not a MIDlet; must be set
        // before any FASTTriggerUnit is built, since units call midlet.notifyDestroyed().
        midlet = (MIDlet) drmInterface;
        try {

            try {
                // Falls back to 15 seconds if the property is missing or invalid
                FASTGlobalIgnoreTimerValue = Long.parseLong(midlet.getAppProperty("FAST-GlobalIgnoreTime"));
            } catch (Exception e) {
                FASTGlobalIgnoreTimerValue = 15;
            }

            String theTriggerString = midlet.getAppProperty("FAST-Trigger");

            if (theTriggerString == null) {
                return;
            }

            // Both early returns leave theTriggerUnits as it was and skip setTheInstance below.
            if (theTriggerString.equals("none") || theTriggerString.length() < 2) {
                return;
            }


            theTriggerString = removeTheChar(theTriggerString, ' ');
            theTriggerString = theTriggerString.trim();

            // If removing spaces left nothing, this returns null and the size() call throws into
            // the catch, which leaves no triggers.
            Vector theTriggerStringVector = splitTheString(theTriggerString, ",");

            theTriggerUnits = new FASTTriggerUnit[theTriggerStringVector.size()];
            for (int index = 0; index < theTriggerStringVector.size(); index++) {
                theTriggerUnits[index] = new FASTTriggerUnit(this, ((String) theTriggerStringVector.elementAt(index)));
            }


        } catch (Exception e) {
            FASTGlobalIgnoreTimerValue = 15;
            theTriggerUnits = null;
            e.printStackTrace();
            System.out.println("Exception in FASTTrigger constructor");
        }//End trying to setup the MIDlet Manifest TriggerKey


        // Reached only when FAST-Trigger is present and not "none", including the failure path.
        setTheInstance();

    }
    private void setTheInstance() {
        theFASTTriggerInstance = this;
    }
    public static class FASTTriggerUnit {

        /**
         * This field holds the object supposedly used for ignoring calls before starting to check for triggers again
         */
        public Timer triggerTimer;

        /**
         *  This field holds the current time task, for interruption before it runs
         */
        public TimerTask triggerTimerTask;

        /**
         * This field holds our set time for ignoring the trigger. This is set by the constructor
         */
        public long triggerIgnoreTime;

        /**
         * This field holds the trigger value that the FAST Class will be looking for
         */
        public String triggerString;

        /**
         * This field is the current counted time for ignoring the trigger
         */
        private long currentTick;

        /**
         * This is a flag to see if the trigger has been ignored for the time specified.
         */
        private boolean isAvailable;

        /**
         * This flag tells us if the trigger has a asterisk marking as in .html
         */
        private boolean hasWildcard;

        private final FASTTrigger fastTrigger;

        public class TriggerTimerTask extends TimerTask {

            private long timeOutValue = 0;                             /* The time out limit for the tick */
            private long ticker = 0;                                   /* The current tick */
            private FASTTriggerUnit myFASTTriggerUnit;

            public TriggerTimerTask(long theTimeout, FASTTriggerUnit theFASTTriggerUnit) {
                timeOutValue = theTimeout; /* Sets the time out limit */
                myFASTTriggerUnit = theFASTTriggerUnit; /* keep a reference to the class object off the trigger unit */

            }

            /**
             * Same tick rule as FASTGlobalTimerTask: the unit becomes available again about
             * triggerIgnoreTime - 1 seconds after the hit.
             */
            public void run() {
                try {
                    ticker++; /* Increase the tick time */
                    if (ticker == timeOutValue) {
                        /* Time reached our time limit, now stopping the timer */
                        cancel();
                        myFASTTriggerUnit.triggerTimer.cancel();
                        myFASTTriggerUnit.isAvailable = true;
                        ticker = 0;
                    } else {
                        /* Timer has not expired yet */
                        myFASTTriggerUnit.isAvailable = false;  /* Prevent checking for triggers */
                    }
                } catch (Exception e) {
                    if (isDebug) {
                        System.out.println("Debug. Exception in TriggerTimerTask run()");
                        e.printStackTrace();
                    }
                    myFASTTriggerUnit.isAvailable = true;
                    myFASTTriggerUnit.triggerTimer = null;
                    ticker = 0;
                }
            }

            private TriggerTimerTask(){
                /* The constructor is hidden */
            }
        }

        /**
         * This is the constructor used for this class Format is for example "trigger-value:SecondsToIgnore"
         */
        public FASTTriggerUnit(FASTTrigger trigger, String triggerEntry) {
            fastTrigger = trigger;
            isAvailable = true;
            hasWildcard = false;

            if (isDebug) {
                System.out.println("Debug. Construction FAST-trigger unit out of: " + triggerEntry);
            }

            String originalTrigger = triggerEntry;

            try {
                triggerEntry = removeTheChar(triggerEntry, ' '); /* Removing all spaces, if any */
                triggerEntry = triggerEntry.trim();
                // A missing colon makes indexOf return -1, substring throws, and the catch ends
                // the whole app.
                triggerString = triggerEntry.substring(0, triggerEntry.indexOf(":"));
                triggerIgnoreTime = Long.parseLong(triggerEntry.substring(triggerEntry.indexOf(":") + 1, triggerEntry.length()));


                if (triggerString.indexOf("*") == -1) {
                    hasWildcard = false;
                } else {
                    triggerString = removeTheChar(triggerString, '*');
                    hasWildcard = true;
                }
            } catch (Exception e) {
                triggerString = "NOSTRINGATALL";
                triggerIgnoreTime = 100;
                if (isDebug) {
                    System.out.println("Debug. The trigger values entered could not be processed, please check your settings. The App will Exit. Offending trigger: " + originalTrigger);
                }
                e.printStackTrace();

                midlet.notifyDestroyed();
            }


        }

        /**
         * Does nothing while the unit is already ignoring, so a running timer is never replaced.
         */
        public void startTriggerIgnoreTimer() {
            try {
                if (isAvailable) {
                    triggerTimer = new Timer();
                    triggerTimerTask = new TriggerTimerTask(triggerIgnoreTime, this); /*Create a timer task, set the time here to triggerIgnoreTime */
                    triggerTimer.schedule(triggerTimerTask, 1, 1000);                 /* Set the timer to tick every second */
                    isAvailable = false;                                             /* Prevent checking for the trigger at the moment */
                }

            } catch (Exception e) {
                if (isDebug) {
                    System.out.println("Debug. Exception in startTriggerIgnoreTimer");
                    e.printStackTrace();
                }
                isAvailable = true;
            }
        }

        public void stopTriggerIgnoreTimer() {
            try {
                // Throws when no timer was ever started; caught, and the unit is made available
                // either way.
                triggerTimer.cancel(); /* Stop the timer */
                triggerTimerTask.cancel();
            } catch (Exception e) {
                if (isDebug) {
                    System.out.println("Debug. Exception in stopTriggerIgnoreTimer");
                    e.printStackTrace();
                }
            }
            triggerTimer = null;       /* Free the timer */
            triggerTimerTask = null;   /* Free the tick class */
            isAvailable = true;
        }

        /**
         * '?' matches any one character and the comparison runs from the first character, so
         * "/a?c" matches "/abc" and also "/abcd"; a value shorter than the trigger is no match.
         */
        private boolean wildcardCheck(String theValueToCheck) {
            int i;
            for (i = 0; i < triggerString.length() && i < theValueToCheck.length(); i++) {
                if ((triggerString.charAt(i) == '?') || (triggerString.charAt(i) == theValueToCheck.charAt(i))) {
                    /* Do nothing here, go on! */
                } else {
                    break;
                }
            }

            if (i == triggerString.length()) {
                /* The wildcard could be fully checked, we now return true if they match! */
                return true;
            }


            return false;
        }

        public boolean isTriggerAHit(String valueToCheck) {
            if (!isAvailable) {
                return false; /* The trigger has not expired yet */
            }
            // A '?' at index 0 is not seen here; a '?' elsewhere takes priority over the '*' flag.
            // A trigger written without a leading slash is compared without the one triggerCheck adds.
            if (triggerString.indexOf("?") > 0) {
                return wildcardCheck(triggerString.startsWith("/") ? valueToCheck : valueToCheck.substring(1));
            }
            if (hasWildcard) {
                if (valueToCheck.indexOf(triggerString) >= 0) {
                    return true; /*This is a wildcard check, it matches */
                } else {
                    return false; /* This is a wildcard check that does not match */
                }

            } else {
                if (valueToCheck.equals(triggerString)) {
                    return true; /* We have a full trigger hit and no wildcard */
                }
                // triggerCheck always adds a leading slash, so this lets a trigger written as
                // "game.jad" match the argument "game.jad".
                if (valueToCheck.equals("/" + triggerString)) {
                    return true;  /*Added to match /file name */
                }
            }
            return false; /*There was no complete match */
        }
    }

    /*
     * The main triggerCheck function, it is preferred that calls to this function pass a string that was the request-URI
     */
    public static void triggerCheck(Object triggerParam) {
        if (isDebug && triggerParam instanceof String) {
            System.out.println("Debug. triggerCheck() parameter is: " + triggerParam);
            System.out.println("Debug. FASTTrigger.FASTGlobalIgnore: " + FASTGlobalIgnore);
        }

        // Checked first, so while the flag is set nothing below runs, not even the null checks.
        if (FASTGlobalIgnore) {
            return;
        }
        try {
            if (triggerParam == null) {
                return; /*There was no parameter returned, stop now */
            }

            if (theTriggerUnits == null) {
                return; /*There was no triggers defined, this could be the case if something went wrong when trying to get the trigger from manifest */
            }

            // Only String arguments can match; any other type returns without effect.
            if (triggerParam instanceof String) {
                String theTriggerParamString = (String) triggerParam;
                // Normalises to a leading slash, e.g. "a.jad" becomes "/a.jad", for the
                // comparisons in isTriggerAHit.
                if (!theTriggerParamString.startsWith("/")) {
                    theTriggerParamString = "/" + theTriggerParamString;
                }
                // Only the first matching unit in manifest order fires; the loop returns after it.
                for (int index = 0; index < theTriggerUnits.length; index++) {
                    if (theTriggerUnits[index].isTriggerAHit(theTriggerParamString)) {
                        // Blocks further checks before the canvas is shown; in this class only the
                        // global ignore timer task or stopGlobalTriggerIgnoreTimer clears it.
                        FASTGlobalIgnore = true;
                        Timer timer = new Timer();
                                // The canvas is shown about one second later on the timer's
                                // thread, not the caller's.
                                timer.schedule(new TimerTask(){
                                    public void run() {
                                            DRMCanvas theDRMCanvas = new DRMCanvas(drmInterface);
                                            Display.getDisplay(midlet).setCurrent(theDRMCanvas);
                                        theDRMCanvas.start();
                                        timer.cancel();
                                    }}, 1000);

                        // Starts this unit's own ignore period, so the same trigger cannot fire
                        // again until it expires.
                        theTriggerUnits[index].startTriggerIgnoreTimer();
                        return;
                    }
                }
            }

            return; /*None of the triggers were a hit, we can not assume it a match at this point */
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}// END MAIN FAST CLASS
