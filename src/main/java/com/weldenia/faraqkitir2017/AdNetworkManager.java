package com.weldenia.faraqkitir2017;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the network instances, passes activity events to them and picks fallback networks.
 */
public final class AdNetworkManager implements FallbackHandler {

    /**
     * All network fields are static and start null, and every lifecycle method skips a null field.
     * In this class only the LeadBolt field is ever assigned, lazily in getNextFallbackNetwork.
     */
    private static AdNetworkOne admobNetwork;
    private static AdNetworkTwo fallbackNetworkI;
    private static AdNetworkThree fallbackNetworkJ;
    private static AdNetworkFour fallbackNetworkK;
    private static DisabledFallbackNetworkA disabledNetwork;
    private static AdNetworkFive fallbackNetworkM;
    private static LeadBoltNetwork leadBoltNetwork;
    private static AdNetworkSix fallbackNetworkO;
    private static DisabledFallbackNetworkD fallbackNetworkP;
    private static AdNetworkSeven fallbackNetworkQ;
    private static DisabledFallbackNetworkE fallbackNetworkR;
    private static AdNetworkEight fallbackNetworkS;
    private static DisabledFallbackNetworkC fallbackNetworkT;
    private static DisabledFallbackNetworkB fallbackNetworkU;
    private static AdNetworkNine fallbackNetworkV;

    /** If set to true, the LeadBolt network is chosen as fallback. */
    private static final boolean testingEnabled = false;

    /**
     * While false, the log messages in getNextFallbackNetwork are never built.
     */
    private static final boolean verboseLogging = false;

    // Indexes of the networks.
    private static int networkIndexC = -1;
    /**
     * A value of -1 never equals a search position, because the search always starts at 1 or
     * above.
     */
    private static int networkIndexD = -1;
    private static int networkIndexE = -1;
    private static int networkIndexF = -1;
    private static int networkIndexG = -1;
    private static int networkIndexH = -1;
    private static int networkIndexI = 0;
    private static int networkIndexJ = -1;
    private static int networkIndexK = -1;
    private static int networkIndexL = -1;
    private static int networkIndexM = -1;
    private static int networkIndexN = -1;
    private static int networkIndexO = -1;
    private static int networkIndexP = -1;
    private static int networkIndexQ = -1;
    private static int networkIndexR = -1;
    private static int networkIndexS = -1;
    private static int networkIndexT = -1;
    private static int networkIndexU = -1;
    private static int networkIndexV = -1;
    private static int networkIndexW = -1;
    private static int networkIndexX = -1;
    private static int networkIndexY = -1;
    private static int networkIndexZ = -1;
    private static int networkIndexAa = -1;
    private static int networkIndexBb = -1;
    private static int networkIndexCc = -1;
    private static int networkIndexDd = -1;
    private static int networkIndexEe = -1;
    private static int networkIndexFf = -1;
    /**
     * Always 9, since the testing flag only offers 1 or 0 and both are below 9; the search covers
     * positions up to 9.
     */
    private static final int maxFallbackIndex = Math.max(testingEnabled ? 1 : 0, 9);

    private static boolean fallbackPaused = false;



    /** Current fallback network index. */
    private static int currentFallbackIndex;



    /**
     * Passes the created activity to each existing network.
     *
     * @param activity Initial activity.
     */
    /*package*/ static void onActivityCreated(final Activity activity) {
        // Give the Activity object to networks which needs it to init
        if (admobNetwork != null) {
            // Networks get this call in a fixed order, and onActivityStarted and onActivityResumed
            // use the same order. Keep the three lists in step when a network is added.
            admobNetwork.onActivityCreated(activity);
        }
        if (fallbackNetworkI != null) {
            fallbackNetworkI.onActivityCreated(activity);
        }
        if (fallbackNetworkJ != null) {
            fallbackNetworkJ.onActivityCreated(activity);
        }
        if (fallbackNetworkK != null) {
            fallbackNetworkK.onActivityCreated(activity);
        }
        if (disabledNetwork != null) {
            disabledNetwork.onActivityCreated(activity);
        }
        if (fallbackNetworkM != null) {
            fallbackNetworkM.onActivityCreated(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityCreated(activity);
        }
        if (fallbackNetworkO != null) {
            fallbackNetworkO.onActivityCreated(activity);
        }
        if (fallbackNetworkP != null) {
            fallbackNetworkP.onActivityCreated(activity);
        }
        if (fallbackNetworkQ != null) {
            fallbackNetworkQ.onActivityCreated(activity);
        }
        if (fallbackNetworkR != null) {
            fallbackNetworkR.onActivityCreated(activity);
        }
        if (fallbackNetworkS != null) {
            fallbackNetworkS.onActivityCreated(activity);
        }
        if (fallbackNetworkT != null) {
            fallbackNetworkT.onActivityCreated(activity);
        }
        if (fallbackNetworkU != null) {
            fallbackNetworkU.onActivityCreated(activity);
        }
        if (fallbackNetworkV != null) {
            fallbackNetworkV.onActivityCreated(activity);
        }
    }

    /*package*/ static void warmUpNetworks() {
        if (admobNetwork != null) {
            final AdNetworkOne network = admobNetwork;
        }
        if (fallbackNetworkI != null) {
            final AdNetworkTwo network = fallbackNetworkI;
        }
        if (fallbackNetworkJ != null) {
            final AdNetworkThree network = fallbackNetworkJ;
        }
        if (fallbackNetworkK != null) {
            final AdNetworkFour network = fallbackNetworkK;
        }
        if (disabledNetwork != null) {
            final DisabledFallbackNetworkA network = disabledNetwork;
        }
        if (fallbackNetworkM != null) {
            final AdNetworkFive network = fallbackNetworkM;
        }
        if (leadBoltNetwork != null) {
            final LeadBoltNetwork network = leadBoltNetwork;
        }
        if (fallbackNetworkO != null) {
            final AdNetworkSix network = fallbackNetworkO;
        }
        if (fallbackNetworkP != null) {
            final DisabledFallbackNetworkD network = fallbackNetworkP;
        }
        if (fallbackNetworkQ != null) {
            final AdNetworkSeven network = fallbackNetworkQ;
        }
        if (fallbackNetworkR != null) {
            final DisabledFallbackNetworkE network = fallbackNetworkR;
        }
        if (fallbackNetworkS != null) {
            final AdNetworkEight network = fallbackNetworkS;
        }
        if (fallbackNetworkT != null) {
            final DisabledFallbackNetworkC network = fallbackNetworkT;
        }
        if (fallbackNetworkU != null) {
            final DisabledFallbackNetworkB network = fallbackNetworkU;
        }
        if (fallbackNetworkV != null) {
            final AdNetworkNine network = fallbackNetworkV;
        }
    }

    /**
     * Notify each network that application's activity has started.
     *
     * @param activity Foreground activity.
     */
    /*package*/ static void onActivityStarted(final Activity activity) {
        if (admobNetwork != null) {
            // Same order as onActivityCreated.
            admobNetwork.onActivityStarted(activity);
        }
        if (fallbackNetworkI != null) {
            fallbackNetworkI.onActivityStarted(activity);
        }
        if (fallbackNetworkJ != null) {
            fallbackNetworkJ.onActivityStarted(activity);
        }
        if (fallbackNetworkK != null) {
            fallbackNetworkK.onActivityStarted(activity);
        }
        if (disabledNetwork != null) {
            disabledNetwork.onActivityStarted(activity);
        }
        if (fallbackNetworkM != null) {
            fallbackNetworkM.onActivityStarted(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStarted(activity);
        }
        if (fallbackNetworkO != null) {
            fallbackNetworkO.onActivityStarted(activity);
        }
        if (fallbackNetworkP != null) {
            fallbackNetworkP.onActivityStarted(activity);
        }
        if (fallbackNetworkQ != null) {
            fallbackNetworkQ.onActivityStarted(activity);
        }
        if (fallbackNetworkR != null) {
            fallbackNetworkR.onActivityStarted(activity);
        }
        if (fallbackNetworkS != null) {
            fallbackNetworkS.onActivityStarted(activity);
        }
        if (fallbackNetworkT != null) {
            fallbackNetworkT.onActivityStarted(activity);
        }
        if (fallbackNetworkU != null) {
            fallbackNetworkU.onActivityStarted(activity);
        }
        if (fallbackNetworkV != null) {
            fallbackNetworkV.onActivityStarted(activity);
        }
    }

    /*package*/ static void checkNetworks() {
        if (admobNetwork != null) {
            final AdNetworkOne network = admobNetwork;
        }
        if (fallbackNetworkI != null) {
            final AdNetworkTwo network = fallbackNetworkI;
        }
        if (fallbackNetworkJ != null) {
            final AdNetworkThree network = fallbackNetworkJ;
        }
        if (fallbackNetworkK != null) {
            final AdNetworkFour network = fallbackNetworkK;
        }
        if (disabledNetwork != null) {
            final DisabledFallbackNetworkA network = disabledNetwork;
        }
        if (fallbackNetworkM != null) {
            final AdNetworkFive network = fallbackNetworkM;
        }
        if (leadBoltNetwork != null) {
            final LeadBoltNetwork network = leadBoltNetwork;
        }
        if (fallbackNetworkO != null) {
            final AdNetworkSix network = fallbackNetworkO;
        }
        if (fallbackNetworkP != null) {
            final DisabledFallbackNetworkD network = fallbackNetworkP;
        }
        if (fallbackNetworkQ != null) {
            final AdNetworkSeven network = fallbackNetworkQ;
        }
        if (fallbackNetworkR != null) {
            final DisabledFallbackNetworkE network = fallbackNetworkR;
        }
        if (fallbackNetworkS != null) {
            final AdNetworkEight network = fallbackNetworkS;
        }
        if (fallbackNetworkT != null) {
            final DisabledFallbackNetworkC network = fallbackNetworkT;
        }
        if (fallbackNetworkU != null) {
            final DisabledFallbackNetworkB network = fallbackNetworkU;
        }
        if (fallbackNetworkV != null) {
            final AdNetworkNine network = fallbackNetworkV;
        }
    }

    /**
     * Notify each network that application's activity has resumed.
     *
     * @param activity Foreground activity.
     */
    /*package*/ static void onActivityResumed(final Activity activity) {
        if (admobNetwork != null) {
            // Same order as onActivityCreated.
            admobNetwork.onActivityResumed(activity);
        }
        if (fallbackNetworkI != null) {
            fallbackNetworkI.onActivityResumed(activity);
        }
        if (fallbackNetworkJ != null) {
            fallbackNetworkJ.onActivityResumed(activity);
        }
        if (fallbackNetworkK != null) {
            fallbackNetworkK.onActivityResumed(activity);
        }
        if (disabledNetwork != null) {
            disabledNetwork.onActivityResumed(activity);
        }
        if (fallbackNetworkM != null) {
            fallbackNetworkM.onActivityResumed(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityResumed(activity);
        }
        if (fallbackNetworkO != null) {
            fallbackNetworkO.onActivityResumed(activity);
        }
        if (fallbackNetworkP != null) {
            fallbackNetworkP.onActivityResumed(activity);
        }
        if (fallbackNetworkQ != null) {
            fallbackNetworkQ.onActivityResumed(activity);
        }
        if (fallbackNetworkR != null) {
            fallbackNetworkR.onActivityResumed(activity);
        }
        if (fallbackNetworkS != null) {
            fallbackNetworkS.onActivityResumed(activity);
        }
        if (fallbackNetworkT != null) {
            fallbackNetworkT.onActivityResumed(activity);
        }
        if (fallbackNetworkU != null) {
            fallbackNetworkU.onActivityResumed(activity);
        }
        if (fallbackNetworkV != null) {
            fallbackNetworkV.onActivityResumed(activity);
        }
    }

    /*package*/ static void onAppLaunch() {
        // No-op.
    }


    /**
     * Reset the index of the current fallback network.
     */
    @Override
    public final void resetFallbackIndex() {
        // currentFallbackIndex is static, so a reset through any manager instance affects all of
        // them; the next search then begins at position 1.
        final String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";

        currentFallbackIndex = 0;
    }

    /**
     * Pick the next fallback Network after the current index and show it.
     *
     * @param activity Current activity.
     * @param originView View of the original network that has failed.
     */
    @Override
    public final void getNextFallbackNetwork(final Activity activity, final View originView) {
        // A null origin view returns before the index moves, so the call changes nothing.
        if (originView == null) return;

        if (verboseLogging) {
            final String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;

        }
        if (verboseLogging) {
            final String message = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);

        }
        AdNetwork fallbackNetwork = null;

        // The index advances on every call, even when no network is chosen. Example: after a
        // reset, three calls start their searches at 1, 2 and 3. Once it passes 9 the loop body no
        // longer runs until resetFallbackIndex is called.
        int index = currentFallbackIndex + 1;
        currentFallbackIndex = index;
        for (; index <= maxFallbackIndex; index++) {
            // LeadBolt is picked only when testing is on and the position equals networkIndexU.
            // With testingEnabled false no network is chosen and nothing is shown.
            if (testingEnabled && index == networkIndexU) {
                // Records the chosen position, so the next call searches past it.
                currentFallbackIndex = index;

                // Created on first use and reused by later calls.
                if (leadBoltNetwork == null) {
                    leadBoltNetwork = new LeadBoltNetwork();
                }
                fallbackNetwork = leadBoltNetwork;

                if (verboseLogging) {
                    final String message = "chose LeadBolt, index: " + index;

                }
                break;
            }
        }

        if (fallbackNetwork != null) {
            // Set before showInView, so the network already has its handler and fallback flag
            // while it shows its view.
            fallbackNetwork.fallbackHandler = this;
            fallbackNetwork.isFallback = true;
        }

        if (fallbackNetwork != null) {
            // If no view is found for this priority, nothing is shown, but the index stays
            // advanced.
            final View topView = ViewLookup.find(originView, fallbackNetwork.getPriority());

            if (topView != null) {
                fallbackNetwork.showInView(activity, topView);
            }
        }
    }
}
