/*
 * Holds one static slot per ad network and forwards the activity created, started and resumed
 * events to every slot that is non-null, visiting them in one fixed order. As a FallbackHandler it
 * keeps a cursor, currentFallbackIndex, that getNextFallbackNetwork advances each time a network's
 * view fails, scanning positions up to maxFallbackIndex for a network to show in its place. A
 * chosen network is marked as a fallback that points back to this handler, then shown in a view
 * looked up from the failed view. resetFallbackIndex returns the cursor to 0 so the next scan
 * starts at position 1. Every field is static, so all instances share the same networks and
 * cursor.
 */
package com.weldenia.faraqkitir2017;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the network instances, passes activity events to them and picks fallback networks.
 */
public final class AdNetworkManager implements FallbackHandler {

    /**
     * One slot per network, shared by every instance of this class. Each forwarding method skips a
     * slot that is still null, so a network assigned later receives only the events that follow
     * its assignment. Of these slots, only leadBoltNetwork is assigned in this class, and it is
     * created on first use when it is chosen as a fallback.
     */
    private static AdNetworkOne admobNetwork;
    private static AdNetworkTwo networkTwo;
    private static AdNetworkThree networkThree;
    private static AdNetworkFour networkFour;
    private static DisabledFallbackNetworkA disabledNetworkA;
    private static AdNetworkFive networkFive;
    private static LeadBoltNetwork leadBoltNetwork;
    private static AdNetworkSix networkSix;
    private static DisabledFallbackNetworkD disabledNetworkD;
    private static AdNetworkSeven networkSeven;
    private static DisabledFallbackNetworkE disabledNetworkE;
    private static AdNetworkEight networkEight;
    private static DisabledFallbackNetworkC disabledNetworkC;
    private static DisabledFallbackNetworkB disabledNetworkB;
    private static AdNetworkNine networkNine;

    /** If set to true, the LeadBolt network is chosen as fallback. */
    private static final boolean testingEnabled = false;

    /**
     * This is the constant false, so the message-building blocks in getNextFallbackNetwork that
     * check it never run.
     */
    private static final boolean verboseLogging = false;

    // Indexes of the networks.
    private static int networkIndexC = -1;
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
    /**
     * Scan position at which LeadBolt is chosen. It is the only index field that is read. It
     * matches only when it lies between the cursor plus one and maxFallbackIndex while
     * testingEnabled is true.
     */
    private static int leadBoltIndex = -1;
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
     * Inclusive upper bound of the fallback scan. It is 9 either way, since Math.max(1, 9) and
     * Math.max(0, 9) both give 9.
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
            // The networks are visited in the same order here as in the started and resumed
            // forwarders, so they are always notified in the same relative sequence.
            admobNetwork.onActivityCreated(activity);
        }
        if (networkTwo != null) {
            networkTwo.onActivityCreated(activity);
        }
        if (networkThree != null) {
            networkThree.onActivityCreated(activity);
        }
        if (networkFour != null) {
            networkFour.onActivityCreated(activity);
        }
        if (disabledNetworkA != null) {
            disabledNetworkA.onActivityCreated(activity);
        }
        if (networkFive != null) {
            networkFive.onActivityCreated(activity);
        }
        // leadBoltNetwork receives these events only after getNextFallbackNetwork has created it.
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityCreated(activity);
        }
        if (networkSix != null) {
            networkSix.onActivityCreated(activity);
        }
        if (disabledNetworkD != null) {
            disabledNetworkD.onActivityCreated(activity);
        }
        if (networkSeven != null) {
            networkSeven.onActivityCreated(activity);
        }
        if (disabledNetworkE != null) {
            disabledNetworkE.onActivityCreated(activity);
        }
        if (networkEight != null) {
            networkEight.onActivityCreated(activity);
        }
        if (disabledNetworkC != null) {
            disabledNetworkC.onActivityCreated(activity);
        }
        if (disabledNetworkB != null) {
            disabledNetworkB.onActivityCreated(activity);
        }
        if (networkNine != null) {
            networkNine.onActivityCreated(activity);
        }
    }

    /*package*/ static void warmUpNetworks() {
        if (admobNetwork != null) {
            final AdNetworkOne network = admobNetwork;
        }
        if (networkTwo != null) {
            final AdNetworkTwo network = networkTwo;
        }
        if (networkThree != null) {
            final AdNetworkThree network = networkThree;
        }
        if (networkFour != null) {
            final AdNetworkFour network = networkFour;
        }
        if (disabledNetworkA != null) {
            final DisabledFallbackNetworkA network = disabledNetworkA;
        }
        if (networkFive != null) {
            final AdNetworkFive network = networkFive;
        }
        if (leadBoltNetwork != null) {
            final LeadBoltNetwork network = leadBoltNetwork;
        }
        if (networkSix != null) {
            final AdNetworkSix network = networkSix;
        }
        if (disabledNetworkD != null) {
            final DisabledFallbackNetworkD network = disabledNetworkD;
        }
        if (networkSeven != null) {
            final AdNetworkSeven network = networkSeven;
        }
        if (disabledNetworkE != null) {
            final DisabledFallbackNetworkE network = disabledNetworkE;
        }
        if (networkEight != null) {
            final AdNetworkEight network = networkEight;
        }
        if (disabledNetworkC != null) {
            final DisabledFallbackNetworkC network = disabledNetworkC;
        }
        if (disabledNetworkB != null) {
            final DisabledFallbackNetworkB network = disabledNetworkB;
        }
        if (networkNine != null) {
            final AdNetworkNine network = networkNine;
        }
    }

    /**
     * Notify each network that application's activity has started.
     *
     * @param activity Foreground activity.
     */
    /*package*/ static void onActivityStarted(final Activity activity) {
        if (admobNetwork != null) {
            // Same null-skipping walk as onActivityCreated, passing the activity that has just
            // started.
            admobNetwork.onActivityStarted(activity);
        }
        if (networkTwo != null) {
            networkTwo.onActivityStarted(activity);
        }
        if (networkThree != null) {
            networkThree.onActivityStarted(activity);
        }
        if (networkFour != null) {
            networkFour.onActivityStarted(activity);
        }
        if (disabledNetworkA != null) {
            disabledNetworkA.onActivityStarted(activity);
        }
        if (networkFive != null) {
            networkFive.onActivityStarted(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStarted(activity);
        }
        if (networkSix != null) {
            networkSix.onActivityStarted(activity);
        }
        if (disabledNetworkD != null) {
            disabledNetworkD.onActivityStarted(activity);
        }
        if (networkSeven != null) {
            networkSeven.onActivityStarted(activity);
        }
        if (disabledNetworkE != null) {
            disabledNetworkE.onActivityStarted(activity);
        }
        if (networkEight != null) {
            networkEight.onActivityStarted(activity);
        }
        if (disabledNetworkC != null) {
            disabledNetworkC.onActivityStarted(activity);
        }
        if (disabledNetworkB != null) {
            disabledNetworkB.onActivityStarted(activity);
        }
        if (networkNine != null) {
            networkNine.onActivityStarted(activity);
        }
    }

    /*package*/ static void checkNetworks() {
        if (admobNetwork != null) {
            final AdNetworkOne network = admobNetwork;
        }
        if (networkTwo != null) {
            final AdNetworkTwo network = networkTwo;
        }
        if (networkThree != null) {
            final AdNetworkThree network = networkThree;
        }
        if (networkFour != null) {
            final AdNetworkFour network = networkFour;
        }
        if (disabledNetworkA != null) {
            final DisabledFallbackNetworkA network = disabledNetworkA;
        }
        if (networkFive != null) {
            final AdNetworkFive network = networkFive;
        }
        if (leadBoltNetwork != null) {
            final LeadBoltNetwork network = leadBoltNetwork;
        }
        if (networkSix != null) {
            final AdNetworkSix network = networkSix;
        }
        if (disabledNetworkD != null) {
            final DisabledFallbackNetworkD network = disabledNetworkD;
        }
        if (networkSeven != null) {
            final AdNetworkSeven network = networkSeven;
        }
        if (disabledNetworkE != null) {
            final DisabledFallbackNetworkE network = disabledNetworkE;
        }
        if (networkEight != null) {
            final AdNetworkEight network = networkEight;
        }
        if (disabledNetworkC != null) {
            final DisabledFallbackNetworkC network = disabledNetworkC;
        }
        if (disabledNetworkB != null) {
            final DisabledFallbackNetworkB network = disabledNetworkB;
        }
        if (networkNine != null) {
            final AdNetworkNine network = networkNine;
        }
    }

    /**
     * Notify each network that application's activity has resumed.
     *
     * @param activity Foreground activity.
     */
    /*package*/ static void onActivityResumed(final Activity activity) {
        if (admobNetwork != null) {
            // Same walk again for the resume event; with every slot null this does nothing.
            admobNetwork.onActivityResumed(activity);
        }
        if (networkTwo != null) {
            networkTwo.onActivityResumed(activity);
        }
        if (networkThree != null) {
            networkThree.onActivityResumed(activity);
        }
        if (networkFour != null) {
            networkFour.onActivityResumed(activity);
        }
        if (disabledNetworkA != null) {
            disabledNetworkA.onActivityResumed(activity);
        }
        if (networkFive != null) {
            networkFive.onActivityResumed(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityResumed(activity);
        }
        if (networkSix != null) {
            networkSix.onActivityResumed(activity);
        }
        if (disabledNetworkD != null) {
            disabledNetworkD.onActivityResumed(activity);
        }
        if (networkSeven != null) {
            networkSeven.onActivityResumed(activity);
        }
        if (disabledNetworkE != null) {
            disabledNetworkE.onActivityResumed(activity);
        }
        if (networkEight != null) {
            networkEight.onActivityResumed(activity);
        }
        if (disabledNetworkC != null) {
            disabledNetworkC.onActivityResumed(activity);
        }
        if (disabledNetworkB != null) {
            disabledNetworkB.onActivityResumed(activity);
        }
        if (networkNine != null) {
            networkNine.onActivityResumed(activity);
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
        final String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";

        // With the cursor at 0, the next getNextFallbackNetwork call begins its scan at position
        // 1.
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
        // A missing origin view returns before the cursor moves, so this call does not use up a
        // position.
        if (originView == null) return;

        if (verboseLogging) {
            final String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;

        }
        if (verboseLogging) {
            final String message = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);

        }
        AdNetwork fallbackNetwork = null;

        // The cursor is advanced and stored before the scan, so each call consumes at least one
        // position even when nothing is chosen. Starting from 0, the loop checks positions 1
        // through 9 and leaves currentFallbackIndex at 1. Once the cursor reaches 9, the next call
        // sets it to 10 and the loop body no longer runs.
        int index = currentFallbackIndex + 1;
        currentFallbackIndex = index;
        // The local index keeps walking while currentFallbackIndex keeps the value stored above,
        // unless a match overwrites it.
        for (; index <= maxFallbackIndex; index++) {
            // LeadBolt is picked only when testing is on and the position equals leadBoltIndex.
            // With testingEnabled false no network is chosen and nothing is shown.
            if (testingEnabled && index == leadBoltIndex) {
                // On a match the cursor records the chosen position, so the following call resumes
                // the scan just after it.
                currentFallbackIndex = index;

                // LeadBolt is created lazily and kept in the static slot. Later choices reuse the
                // same instance, and from then on it also receives the forwarded activity events.
                if (leadBoltNetwork == null) {
                    leadBoltNetwork = new LeadBoltNetwork();
                }
                fallbackNetwork = leadBoltNetwork;

                if (verboseLogging) {
                    final String message = "chose LeadBolt, index: " + index;

                }
                // Breaking here leaves the positions after the match for later calls.
                break;
            }
        }

        if (fallbackNetwork != null) {
            // The chosen network gets this manager as its FallbackHandler and is flagged as a
            // fallback before it is shown.
            fallbackNetwork.fallbackHandler = this;
            fallbackNetwork.isFallback = true;
        }

        if (fallbackNetwork != null) {
            // The host view is looked up from the failed network's view using the fallback's own
            // priority. If none is found, nothing is shown, yet the cursor stays advanced.
            final View topView = ViewLookup.find(originView, fallbackNetwork.getPriority());

            if (topView != null) {
                fallbackNetwork.showInView(activity, topView);
            }
        }
    }
}
