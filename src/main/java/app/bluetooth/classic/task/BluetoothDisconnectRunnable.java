/*
 * Stateless shared Runnable that, each time it runs, posts a BluetoothConnectStateEvent with state
 * false and a null second argument to the default EventBus for its subscribers.
 */
package app.bluetooth.classic.task;

import com.dorritro.btmobile.lib.bean.event.BluetoothConnectStateEvent;

import org.greenrobot.eventbus.EventBus;

public final class BluetoothDisconnectRunnable implements Runnable {

    public static final BluetoothDisconnectRunnable INSTANCE = new BluetoothDisconnectRunnable();

    @Override
    public void run() {
        EventBus.getDefault().post(new BluetoothConnectStateEvent(false, null));
    }
}
