/*
 * Keeps one shared publisher that holds Java subscribers, tells native code the combined set of
 * event codes they want, and relays events both ways. Outgoing events have their map flattened
 * into [key, value] rows for _publishEvent. Incoming events arrive at handleEvent as rows, are
 * rebuilt into a sorted map on a posted Runnable, and reach each subscriber whose list holds the
 * code. Removing the last subscriber drops _instance, so the next getInstance builds a new
 * instance and runs native initialization again.
 */
package com.midator.core;

import android.util.Log;

import com.midator.MidaTor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EVPublisherSubscriber {
    public interface EVSubscriber {
        List<Integer> getSubscriptions();
        void handleEvent(int dispatchEvent, Map<String,String> params);
    }

    private static final String TAG = EVPublisherSubscriber.class.getSimpleName();

    private static EVPublisherSubscriber _instance = null;
    private static boolean nativeLoad = EVNatives.require();

    /**
     * ConcurrentLinkedQueue lets handleEvent copy the list while subscribers are being added or
     * removed. The contains checks keep each subscriber in it only once.
     */
    private ConcurrentLinkedQueue<EVSubscriber> _subscribers = new ConcurrentLinkedQueue<EVSubscriber>();

    /**
     * Creates an instance on first use, and again after removeSubscriber has cleared _instance;
     * each creation calls _initializePublisherSubscriber.
     */
    public static EVPublisherSubscriber getInstance() {
        if (_instance == null) {
            _instance = new EVPublisherSubscriber();
        }

        return  _instance;
    }

    private EVPublisherSubscriber() {
        _initializePublisherSubscriber();
    }

    public void addSubscriber(EVSubscriber subscriber) {
        if (!_subscribers.contains(subscriber)) {
            _subscribers.add(subscriber);
            // Native code gets the union of getSubscriptions as it is at this moment. If a
            // subscriber's list changes later, native code learns of it only on the next add or
            // remove.
            _updateSubscriptions(_getAllSubscriptions());
        }
    }

    public void removeSubscriber(EVSubscriber subscriber) {
        if (_subscribers.contains(subscriber)) {
            Log.d(TAG, "Removing subscriber: name=" + subscriber.getClass().getSimpleName());
            _subscribers.remove(subscriber);
            _updateSubscriptions(_getAllSubscriptions());
            // Clearing the singleton here lets this object's finalize uninitialize native state,
            // unless getInstance has built a new instance first.
            if (_subscribers.size() == 0){
                _instance = null;
            }
        } else {
            Log.d(TAG, "Cannot remove subscriber: name=" + subscriber.getClass().getSimpleName() + ", because it has not been added.");
        }
    }

    public void publishEvent(int dispatchEvent) {
        // An empty map becomes a zero-length array.
        publishEvent(dispatchEvent, new HashMap<String,String>());
    }

    public void publishEvent(int dispatchEvent, Map<String,String> params) {
        String[][] strParams = mapToArray(params);
        Log.d(TAG, "Sending event 0x" + Integer.toHexString(dispatchEvent).toLowerCase() + " to Core");
        _publishEvent(dispatchEvent, strParams);
    }

    /**
     * Native teardown runs only when this instance is garbage-collected, not at the moment
     * _instance is cleared, and only while no newer instance has initialized native code again.
     */
    @Override
    protected void finalize() {
        if (_instance == null) {
            _uninitializePublisherSubscriber();
        }
    }

    private static int[] _getAllSubscriptions() {
        ArrayList<Integer> allSubscriptions = new ArrayList<Integer>();

        // Reached from add and remove before _instance is cleared, so getInstance returns that
        // same object here.
        for (EVSubscriber subscriber : getInstance()._subscribers) {
            List<Integer> subscriptions = subscriber.getSubscriptions();

            if (subscriptions != null) {
                for (Integer eventCode : subscriptions) {
                    // Keeps first-seen order without repeats: subscribers wanting [3, 5] and [5,
                    // 7] yield [3, 5, 7]. A null list is skipped.
                    if (!allSubscriptions.contains(eventCode)) {
                        allSubscriptions.add(eventCode);
                    }
                }
            }
        }

        int[] ret = new int[allSubscriptions.size()];

        Iterator<Integer> iterator = allSubscriptions.iterator();

        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = iterator.next();
        }

        return ret;
    }

    private static void handleEvent(final int dispatchEvent, final String[][] params){
        // Delivery is posted through runCodeOnUIThread rather than run inline, and the params
        // array is captured for that later run.
        MidaTor.currentMidaTor.runCodeOnUIThread(new Runnable() {

            @Override
            public void run() {
                // A Throwable from any subscriber ends delivery of this event to the remaining
                // subscribers and is logged, instead of escaping the Runnable.
                try {
                    // _instance, not getInstance(): an event arriving after the last subscriber
                    // left must not build a new instance.
                    EVPublisherSubscriber instance = _instance;
                    if (instance != null && instance._subscribers.size() != 0) {

                        Map<String, String> paramsMap = arrayToMap(params);

                        // Iterates a snapshot, so handlers may add or remove subscribers without
                        // changing who receives this event.
                        ArrayList<EVSubscriber> subscribers = new ArrayList<EVSubscriber>(instance._subscribers);

                        for (EVSubscriber subscriber : subscribers) {
                            List<Integer> subscriptions = subscriber.getSubscriptions();
                            // dispatchEvent is boxed to Integer for contains, so it matches the
                            // list's values by value.
                            if (subscriptions != null && subscriptions.contains(dispatchEvent)) {
                                subscriber.handleEvent(dispatchEvent, paramsMap);
                            }
                        }
                    } else {
                        Log.w(TAG, "Subscribers list is empty. Exit handle event: code=" + Integer.toHexString(dispatchEvent).toUpperCase());
                    }
                } catch (Throwable ex)
                {
                    Log.e(TAG, "Failed to handle event: code=" + Integer.toHexString(dispatchEvent).toUpperCase(), ex);
                }
            }
        });
    }

    private static native int _initializePublisherSubscriber();
    private static native void _updateSubscriptions(int[] subscriptions);
    private static native void _publishEvent(int dispatchEvent, String[][] params);
    private static native int _uninitializePublisherSubscriber();

    private static String[][] mapToArray(Map<String,String> map) {
        // Each row is {key, value}, filled in the map's iteration order.
        String[][] results = new String[map.size()][2];
        int i = 0;
        for (Map.Entry<String,String> entry : map.entrySet()) {
            results[i][0] = entry.getKey();
            results[i][1] = entry.getValue();
            i++;
        }

        return results;
    }

    private static Map<String,String> arrayToMap(String[][] array) {
        Map<String, String> map = new TreeMap<String, String>();
        // Each row must have at least two elements, and a repeated key keeps its last value.
        for (String[] anArray : array) {
            map.put(anArray[0], anArray[1]);
        }

        return map;
    }

}
