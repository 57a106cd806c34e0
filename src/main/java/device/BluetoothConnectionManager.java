/*
 * Keeps one outgoing Bluetooth RFCOMM link to a remote device and reports on it through LiveData.
 * connect() first makes sure the device is bonded, parking it in pendingDevice while
 * bondStateReceiver waits for the bond broadcast. It then starts a ConnectThread that opens the
 * socket and hands it to connected(), which starts a ConnectedThread to read incoming bytes;
 * writes go through a single-thread executor. connectThread and connectedThread are swapped under
 * this object's monitor, and each thread checks it is still current before reporting.
 * bondKeySuppressed blocks connect() after a missing bond key until a bond, a connection, restored
 * encryption or clearBondKeyMissingSuppression() resets it, and destroy() unregisters the receiver
 * and stops the executor.
 */
package device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.zalnozo.britevio.global.Application;
import com.torvalor.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.core.content.ContextCompat;
import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.ErrorListener;

import lombok.Getter;

/**
 * Every event is published with postValue, so observers receive it later on the main thread, not
 * on the thread that posted it.
 */
public class BluetoothConnectionManager extends BluetoothConnection {

    /**
     * Service record UUID that ConnectThread passes to createRfcommSocketToServiceRecord on every
     * attempt.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Application app;
    private final Logger logger;

    /**
     * Lombok generates getBluetoothAdapter(); ConnectThread uses this adapter to stop discovery
     * before connecting.
     */
    @Getter
    private final BluetoothAdapter bluetoothAdapter;

    /**
     * 데이터 쓰기를 위한 백그라운드 스레드
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /* 연결 시도(client)용 스레드 */
    private ConnectThread connectThread;

    /* 연결 유지 및 데이터 송수신용 스레드 */
    private ConnectedThread connectedThread;

    /* 데이터를 수신하고 있는가? */
    private final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Set once the receiver is registered in the constructor; compareAndSet in destroy() makes
     * unregistering happen at most once, even if destroy() runs twice.
     */
    private final AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    /**
     * mutable live datas...
     */
    private final MutableLiveData<StateHolder> stateLiveData;
    /**
     * Each mutable holder is written only inside this class and exposed through the matching
     * read-only field below.
     */
    private final MutableLiveData<ReceivedDataEvent> receivedLiveData;
    private final MutableLiveData<ConnectionFailedEvent> connectionFailedLiveData;
    private final MutableLiveData<ConnectionLostEvent> connectionLostLiveData;
    private final MutableLiveData<StringPair> deviceInfoLiveData;
    private final MutableLiveData<BondKeyMissingEvent> bondKeyMissingLiveData;
    private final MutableLiveData<NamedFlag> encryptionChangeLiveData;

    /**
     * Device waiting for bonding to finish: set by connect() on BOND_NONE or BOND_BONDING, cleared
     * when the bond completes, fails or its key goes missing.
     */
    private BluetoothDevice pendingDevice;
    /**
     * True after ACTION_KEY_MISSING for a related device; while set, connect() reports failure
     * instead of bonding or opening a socket.
     */
    private final AtomicBoolean bondKeySuppressed = new AtomicBoolean(false);

    /**
     * immutable live datas...
     */
    private final LiveData<StateHolder> stateData;
    private final LiveData<ReceivedDataEvent> receivedData;
    private final LiveData<ConnectionFailedEvent> connectionFailedData;
    private final LiveData<ConnectionLostEvent> connectionLostData;
    private final LiveData<StringPair> deviceInfoData;
    private final LiveData<BondKeyMissingEvent> bondKeyMissingData;
    private final LiveData<NamedFlag> encryptionChangeData;

    /**
     * Address of the latest connect() target, set again in connected(); stop() and destroy() leave
     * it as is, so later key or encryption broadcasts for that device still count as related.
     */
    private String connectedAddress;
    /**
     * When non-null, ConnectedThread hands every chunk to this callback instead of posting it to
     * receivedLiveData.
     */
    private DataReceiveListener dataListener = null;


    /**
     * Handles bond state changes and, on BAKLAVA and later, key missing and encryption change
     * broadcasts; registered in the constructor as not exported.
     */
    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (action == null) {
                return;
            }

            // The device extra can be null; isRelatedDevice() and the null check further down both
            // handle that.
            final BluetoothDevice device = extractDevice(intent);

            // These two actions are only in the filter from BAKLAVA on, matching the constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BAKLAVA) {
                if (BluetoothDevice.ACTION_KEY_MISSING.equals(action)) {
                    handleKeyMissing(device);
                    return;
                }

                if (BluetoothDevice.ACTION_ENCRYPTION_CHANGE.equals(action)) {
                    final boolean enabled = intent.getBooleanExtra(BluetoothDevice.EXTRA_ENCRYPTION_ENABLED, false);
                    handleEncryptionChange(device, enabled);
                    return;
                }
            }

            if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                return;
            }

            // Bond broadcasts matter only while a connect() waits on this exact address; changes
            // for other devices, or with nothing pending, are ignored.
            if (device == null || pendingDevice == null) {
                return;
            }

            if (!pendingDevice.getAddress().equals(device.getAddress())) {
                return;
            }

            // Both states fall back to BluetoothDevice.ERROR when the extra is absent, which
            // matches neither branch below.
            final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            final int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

            logger.i(String.format("bond state changed: %s -> %s (%s)", previousBondState, bondState, device.getAddress()));

            // Bonding finished: suppression and pendingDevice are cleared before connect() runs
            // again, now seeing BOND_BONDED and opening the socket; a repeated broadcast then
            // finds no pending device and is ignored.
            if (bondState == BluetoothDevice.BOND_BONDED) {
                logger.i(String.format("bond completed. continue connect: %s", device.getAddress()));
                bondKeySuppressed.set(false);
                pendingDevice = null;
                connect(device);
                return;
            }

            // Only a drop from BONDING to NONE counts as failed pairing; other transitions leave
            // pendingDevice set and wait for a later broadcast.
            if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDING) {
                pendingDevice = null;
                notifyConnectionFailed("페어링에 실패했습니다.");
            }
        }
    };

    /* 생성자 */
    public BluetoothConnectionManager() {

        this.app = Application.getInstance();
        this.logger = app.logger;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The initial NONE value means getState() and setState2() can read getValue().state from
        // the first call.
        this.stateLiveData = new MutableLiveData<>(new StateHolder(ConnectionState.NONE));
        this.receivedLiveData = new MutableLiveData<>();
        this.connectionFailedLiveData = new MutableLiveData<>();
        this.connectionLostLiveData = new MutableLiveData<>();
        this.deviceInfoLiveData = new MutableLiveData<>();
        this.bondKeyMissingLiveData = new MutableLiveData<>();
        this.encryptionChangeLiveData = new MutableLiveData<>();

        // Same objects as the mutable holders, typed as LiveData so callers cannot post values.
        this.stateData = this.stateLiveData;
        this.receivedData = this.receivedLiveData;
        this.connectionFailedData = this.connectionFailedLiveData;
        this.connectionLostData = this.connectionLostLiveData;
        this.deviceInfoData = this.deviceInfoLiveData;
        this.bondKeyMissingData = this.bondKeyMissingLiveData;
        this.encryptionChangeData = this.encryptionChangeLiveData;

        final IntentFilter bondFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BAKLAVA) {
            bondFilter.addAction(BluetoothDevice.ACTION_KEY_MISSING);
            bondFilter.addAction(BluetoothDevice.ACTION_ENCRYPTION_CHANGE);
        }

        // Registered on the application object at construction; only destroy() unregisters it.
        ContextCompat.registerReceiver(app, bondStateReceiver, bondFilter, Context.RECEIVER_NOT_EXPORTED);
        receiverRegistered.set(true);
    }

    /* 마지막 연결 대상이거나 페어링 대기 중인 장치인지 확인 */
    private boolean isRelatedDevice(BluetoothDevice device) {
        // True for the last connect target or the device waiting to bond, compared
        // case-insensitively; a null device or empty address is never related. Key missing and
        // encryption broadcasts use this filter, while bond changes match pendingDevice only.
        if (device == null) {
            return false;
        }

        final String address = device.getAddress();
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        if (address.equalsIgnoreCase(connectedAddress)) {
            return true;
        }

        final BluetoothDevice pending = pendingDevice;
        return pending != null && address.equalsIgnoreCase(pending.getAddress());
    }

    /**
     * Posts rather than sets, so it can be called from the worker threads and the receiver; until
     * the main thread applies the post, getState() still returns the previous state.
     */
    private synchronized void setState2(ConnectionState state) {

        logger.d("setState() " + this.stateLiveData.getValue().state + " -> " + state);

        this.stateLiveData.postValue(new StateHolder(state));
    }

    /**
     * Lets the user re-enable connect() after a key missing event; logs only when the flag
     * actually goes from true to false.
     */
    public void clearBondKeyMissingSuppression() {
        if (bondKeySuppressed.compareAndSet(true, false)) {
            logger.i("bond key missing suppression cleared by user action");
        }
    }

    /**
     * Chooses by bond state: BOND_NONE starts pairing and returns, BOND_BONDING only waits, and a
     * bonded device gets a fresh ConnectThread after any running attempt and open link are closed.
     * In the first two cases the receiver calls connect() again once bonding succeeds. Every path
     * that does not fail leaves the state CONNECTING.
     */
    @SuppressLint("MissingPermission")
    @Override
    public synchronized void connect(final Object object) {

        if (!(object instanceof BluetoothDevice)) {
            throw new IllegalArgumentException("BluetoothDevice 타입만 지원합니다.");
        }

        final BluetoothDevice device = (BluetoothDevice) object;
        // Recorded before any check so key missing or encryption broadcasts during pairing or
        // connecting are recognised as related.
        connectedAddress = device.getAddress();

        logger.d(String.format("connect to %s, state: %s", device.getAddress(), this.getState()));

        // Suppression wins even over an already bonded device until one of the resets clears it.
        if (bondKeySuppressed.get()) {
            logger.w("skip connect due to bond key missing: " + device.getAddress());
            notifyConnectionFailed("블루투스 페어링 키가 유효하지 않습니다. 장치를 다시 페어링하세요.");
            return;
        }

        try {
            final int bondState = device.getBondState();

            if (bondState == BluetoothDevice.BOND_NONE) {
                // Set before createBond() so the bond broadcast that follows is matched to this
                // device.
                pendingDevice = device;
                final boolean requested = device.createBond();
                logger.i(String.format("createBond requested=%s (%s)", requested, device.getAddress()));
                // False means pairing never started, so no broadcast will arrive and the pending
                // device is dropped at once.
                if (!requested) {
                    pendingDevice = null;
                    notifyConnectionFailed("페어링 요청을 시작하지 못했습니다.");
                } else {
                    setState2(ConnectionState.CONNECTING);
                }
                return;
            }

            // Pairing already under way: record the device and let the BONDED broadcast resume the
            // connection.
            if (bondState == BluetoothDevice.BOND_BONDING) {
                pendingDevice = device;
                logger.i(String.format("bonding in progress. wait before connect: %s", device.getAddress()));
                setState2(ConnectionState.CONNECTING);
                return;
            }

        } catch (SecurityException e) {
            // Bond queries can throw SecurityException without Bluetooth permission; reported as a
            // failure, which also sets state back to NONE.
            logger.e("페어링 상태 확인 실패", new Object[]{e});
            notifyConnectionFailed(formatError("권한 오류", e));
            return;
        }

        /* 연결중에 다시 연결시도가 들어왔을 때 */
        if (getState() == ConnectionState.CONNECTING || connectThread != null) {
            // A new request replaces an attempt in progress; closing the old socket makes its
            // blocking connect() throw, and that thread then sees it is no longer connectThread
            // and stays silent.
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }

        /* 현재 연결중인 스레드 종료 */
        if (connectedThread != null) {
            // Closing an open link makes its reader throw, but its isCurrent() waits for this lock
            // and by then finds the field cleared, so no loss is reported.
            connectedThread.cancel();
            connectedThread = null;
        }

        /* 장치에 연결 */
        connectThread = new ConnectThread(device);
        // Started while holding the lock, so the new thread cannot hand its socket to connected()
        // before this method returns.
        connectThread.start();
        setState2(ConnectionState.CONNECTING);
    }

    /**
     * Called by ConnectThread once its socket is open. Leftover threads are closed, then the
     * reader is started before device info and CONNECTED are posted, so connectedThread exists by
     * the time write() can see CONNECTED.
     */
    @SuppressLint("MissingPermission")
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {

        logger.d("connected");

        /* 연결이 완료됐으니 필요 없는 스레드 종료 */
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        connectedAddress = device.getAddress();
        bondKeySuppressed.set(false);

        // Must be true before the reader starts, or its loop would exit immediately.
        running.set(true);

        /* 데이터 송수신 스레드 시작 */
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        /* 연결이 완료되었음을 전달 */
        deviceInfoLiveData.postValue(new StringPair(device.getAddress(), device.getName()));
        setState2(ConnectionState.CONNECTED);
    }

    /**
     * Closes any attempt or link and resets state to NONE without starting anything; unlike
     * stop(), running is left as it is.
     */
    @Override
    public synchronized void start() {

        logger.d("start");

        disconnectThreads();

        setState2(ConnectionState.NONE);
    }

    /**
     * Clearing running first stops a reader between reads; closing the sockets unblocks one
     * waiting inside read().
     */
    @Override
    public synchronized void stop() {

        logger.d("stop");

        running.set(false);
        disconnectThreads();

        setState2(ConnectionState.NONE);
    }

    /**
     * Final teardown: what stop() does, minus the state reset, plus unregistering the receiver and
     * stopping the executor, which drops writes still queued.
     */
    public synchronized void destroy() {

        running.set(false);
        disconnectThreads();

        if (receiverRegistered.compareAndSet(true, false)) {
            try {
                app.unregisterReceiver(bondStateReceiver);
            } catch (IllegalArgumentException e) {
                logger.e("bondStateReceiver 해제 실패", new Object[]{e});
            }
        }

        executor.shutdownNow();
    }

    /**
     * Generic failure used when ConnectThread has no socket to connect.
     */
    private void reportConnectFailure() {
        /* 연결 시도에 실패했을 때 */
        notifyConnectionFailed("연결할 수 없습니다");
    }

    /**
     * Every failure path ends here: the message goes to the UI and state returns to NONE; callers
     * close their own sockets.
     */
    private void notifyConnectionFailed(String message) {

        logger.e("connectionFailed(): " + message);

        /* UI에 오류 메시지 전송 */
        connectionFailedLiveData.postValue(new ConnectionFailedEvent(message));

        /* 연결 실패 */
        setState2(ConnectionState.NONE);
    }

    /**
     * Called only by ConnectedThread; inside its read loop only while it is still the current
     * reader, so deliberate shutdowns do not look like a lost link.
     */
    private void notifyConnectionLost() {

        logger.d("connectionLost()");

        /* UI에 오류 메시지 전송 */
        connectionLostLiveData.postValue(new ConnectionLostEvent("연결이 끊어졌습니다"));

        /* 상태를 초기화 */
        setState2(ConnectionState.NONE);
    }

    /**
     * Only closes sockets and drops references; each thread ends when its blocking call fails.
     */
    private synchronized void disconnectThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    /**
     * Builds "prefix - detail", using the exception's class name when the message is null or
     * blank, so an IOException without a message gives "prefix - IOException".
     */
    private String formatError(String prefix, Exception e) {
        final String message = e.getMessage();
        return prefix + " - " + ((message == null || message.trim().isEmpty()) ? e.getClass().getSimpleName() : message);
    }

    /**
     * Failures are reported only through errorListener, so with a null listener a write to a
     * missing link is silently dropped; a successful call only queues the bytes and returns before
     * they are sent.
     */
    @Override
    public void write(byte[] buffer, ErrorListener errorListener) {

        ConnectedThread r;
        boolean connected;

        /* 연결된 장치가 없으면 중단 (the listener is told outside the lock: it may stop the link) */
        synchronized (this) {
            connected = this.getState() == ConnectionState.CONNECTED;
            r = connectedThread;
        }

        if (!connected) {
            if (errorListener != null) {
                errorListener.onError(new IOException("장치가 연결되어 있지 않습니다"));
            }
            return;
        }

        // Possible when the link was just torn down but the posted NONE state has not been applied
        // yet.
        if (r == null) {
            if (errorListener != null) {
                errorListener.onError(new IOException("연결 스레드가 준비되지 않았습니다"));
            }
            return;
        }

        /* 메시지 전송 */
        r.write(buffer, errorListener);
    }

    /**
     * The reader checks this field for each chunk, so a change applies from the next chunk; null
     * goes back to posting receivedLiveData.
     */
    @Override
    public void setOnReceiveDataListener(DataReceiveListener dataReceiveListener) {
        this.dataListener = dataReceiveListener;
    }

    @Override
    public LiveData<StateHolder> getStateData() {
        return stateData;
    }

    @Override
    public LiveData<ReceivedDataEvent> getReceivedData() {
        return receivedData;
    }

    @Override
    public LiveData<ConnectionFailedEvent> getConnectionFailedData() {
        return connectionFailedData;
    }

    @Override
    public LiveData<ConnectionLostEvent> getConnectionLostData() {
        return connectionLostData;
    }

    @Override
    public LiveData<StringPair> getDeviceInfoData() {
        return deviceInfoData;
    }

    @Override
    public LiveData<BondKeyMissingEvent> getBondKeyMissingData() {
        return bondKeyMissingData;
    }

    @Override
    public LiveData<NamedFlag> getEncryptionChangeData() {
        return encryptionChangeData;
    }

    /**
     * Lets callers see whether connect() will currently refuse because of a missing key.
     */
    public boolean isBondKeyMissingSuppressed() {
        return bondKeySuppressed.get();
    }

    /**
     * Returns the last value applied on the main thread, which may lag a setState2() still
     * pending.
     */
    @Override
    public synchronized ConnectionState getState() {
        return stateLiveData.getValue().state;
    }

    /**
     * Uses the typed getParcelableExtra from TIRAMISU on and the untyped one before; null when the
     * intent carries no device.
     */
    private BluetoothDevice extractDevice(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
        }
        return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    }

    /**
     * Posts every encryption change for a related device; only a change to enabled clears
     * suppression, and a disabled report leaves state and threads untouched.
     */
    private void handleEncryptionChange(BluetoothDevice device, boolean enabled) {
        if (!isRelatedDevice(device)) {
            return;
        }

        final String address = device.getAddress();

        logger.i(String.format("ACTION_ENCRYPTION_CHANGE: address=%s, enabled=%s", address, enabled));

        encryptionChangeLiveData.postValue(new NamedFlag(address, enabled));

        if (enabled) {
            bondKeySuppressed.set(false);
            logger.i("encryption restored. auto-reconnect suppression cleared: " + address);
        }
    }

    /**
     * For a related device: suppress further connects, drop any pending bond, stop reading, close
     * both sockets, then post the event and NONE. The reader reports no loss because
     * disconnectThreads() clears it under the lock first.
     */
    private void handleKeyMissing(BluetoothDevice device) {
        if (!isRelatedDevice(device)) {
            logger.d("ACTION_KEY_MISSING ignored for unrelated device: " + (device != null ? device.getAddress() : "null"));
            return;
        }

        final String address = device.getAddress();

        logger.e("ACTION_KEY_MISSING: bond key missing for " + address);

        bondKeySuppressed.set(true);
        pendingDevice = null;

        running.set(false);
        disconnectThreads();

        final String message = "블루투스 페어링 키가 유효하지 않습니다. 장치를 다시 페어링하세요.";
        bondKeyMissingLiveData.postValue(new BondKeyMissingEvent(address, message));
        setState2(ConnectionState.NONE);
    }

    /**
     * One client attempt: the socket is created on the caller's thread in the constructor and
     * connected in run().
     */
    private class ConnectThread extends Thread {

        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        @SuppressLint("MissingPermission")
        public ConnectThread(BluetoothDevice device) {

            BluetoothSocket tmp = null;
            this.device = device; // 받아온 device 정보를 저장

            /* device로부터 socket 생성 */
            try {
                // On failure the socket stays null, which run() reports as a connect failure.
                tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                logger.e("Socket 생성 실패", new Object[]{e});
            }

            socket = tmp;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void run() {

            logger.i("BEGIN ConnectThread");
            setName("ConnectThread");

            /* 소켓 생성에 실패한 경우 */
            if (socket == null) {
                reportConnectFailure();
                return;
            }

            try {
                // Ongoing discovery slows a connection attempt, so it is stopped before the
                // blocking connect().
                bluetoothAdapter.cancelDiscovery();

                // Blocks until the link is up or fails; cancel() closing the socket makes it throw
                // IOException.
                if (socket.isConnected() == false) {
                    socket.connect();
                }

            } catch (SecurityException e) {
                // Reported straight away and the socket closed; state returns to NONE through
                // notifyConnectionFailed().
                final String message = formatError("블루투스 권한 오류", e);
                logger.e(message, new Object[]{e});
                notifyConnectionFailed(message);
                try {
                    socket.close();
                } catch (IOException e2) {
                    logger.e("소켓 닫기 실패", new Object[]{e2});
                }
                return;

            } catch (IOException e) {

                // A cancelled attempt lands here too, because cancel() closed its socket; a newer
                // attempt or a teardown then owns the state, so this one exits without reporting.
                synchronized (BluetoothConnectionManager.this) {
                    /* 취소된 시도는 새 시도의 상태를 바꾸지 않음 */
                    if (connectThread != this) {
                        return;
                    }
                }

                /* 연결 시도에 실패한 경우 */
                final String message = formatError("소켓 연결 실패", e);
                logger.e(message, new Object[]{e});

                /* 연결 실패 동작 */
                notifyConnectionFailed(message);

                try {
                    /* 소켓 닫기 */
                    socket.close();

                } catch (IOException e2) {
                    logger.e("소켓 닫기 실패", new Object[]{e2});
                }

                return;
            }

            /* 자신의 스레드 삭제 */
            synchronized (BluetoothConnectionManager.this) {
                // Also true after stop() or destroy() cleared the field, so a link that opens
                // after teardown is closed.
                if (connectThread != this) {
                    /* 더 새로운 시도가 있으면 이 소켓은 닫음 */
                    cancel();
                    return;
                }
                // Cleared before connected() runs, otherwise connected() would cancel this thread
                // and close the very socket it is handed.
                connectThread = null;
            }

            /* 메시지 송수신을 위한 스레드 생성 */
            connected(socket, device);
        }

        /**
         * Only closes the socket, letting run() end when its blocked connect() throws; does
         * nothing when socket creation failed.
         */
        public void cancel() {
            try {
                if (socket != null) {
                    /* 연결 종료 */
                    socket.close();
                }

            } catch (IOException e) {
                logger.e("소켓 닫기 실패", new Object[]{e});
            }
        }
    }

    /**
     * Owns an open socket: run() reads until running is cleared, the stream ends or a read fails,
     * and write() queues output on the shared executor.
     */
    private class ConnectedThread extends Thread {

        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;

        public ConnectedThread(BluetoothSocket socket) {

            logger.d("ConnectedThread 생성");

            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            this.socket = socket;

            /* BluetoothSocket의 InputStream 및 OutputStream 얻기 */
            try {
                // If either call fails its field stays null: run() then reports a lost link at
                // once, and writes fail through errorListener.
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();

            } catch (IOException e) {
                /* 연결 실패 동작 */
                logger.e("소켓 스트림 생성 실패", e);
            }

            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        @Override
        public void run() {

            logger.i("BEGIN ConnectedThread");

            // One 1024-byte buffer is reused; each chunk is copied out first so the next read
            // cannot overwrite bytes a consumer still holds.
            byte[] buffer = new byte[1024];
            int len;

            if (inputStream == null) {
                logger.e("입력 스트림이 null입니다.");
                notifyConnectionLost();
                return;
            }

            // Checked only between reads; a read blocked on the socket ends when the socket is
            // closed, not through this flag.
            while (running.get()) {
                try {
                    len = inputStream.read(buffer);

                    // -1 means the remote end closed the stream; a loss is reported only if this
                    // is still the current reader.
                    if (len < 0) {
                        /* 스트림이 종료된 경우(원격 장치가 연결을 종료한 경우로 추측) */
                        logger.i("입력 스트림 종료");
                        if (isCurrent()) {
                            notifyConnectionLost();
                        }
                        break;
                    }

                    if (len == 0) {
                        continue;
                    }

                    final byte[] data = Arrays.copyOf(buffer, len);

                    // With a listener, chunks skip the debug log and receivedLiveData; the
                    // callback runs on this reader thread.
                    if (dataListener != null) {
                        dataListener.onReceiveData(data, len);
                        continue;
                    }

                    // Decoded with the platform default charset only for the log; observers get
                    // the raw bytes.
                    final String msg = new String(data, 0, len);
                    logger.d("DATA: " + msg);

                    receivedLiveData.postValue(new ReceivedDataEvent(data, len));

                } catch (Exception e) {
                    // Any exception, including the one from a socket closed by cancel(), ends the
                    // loop; isCurrent() keeps deliberate closes from being reported.
                    logger.e("연결 끊김", e);
                    if (isCurrent()) {
                        notifyConnectionLost();
                    }
                    break;
                }
            }
        }

        /* 직접 종료한 스레드는 연결 끊김을 알리지 않음 */
        private boolean isCurrent() {
            // Takes the manager's lock, so it waits until a concurrent connect(), connected() or
            // disconnectThreads() has finished replacing the field.
            synchronized (BluetoothConnectionManager.this) {
                return connectedThread == this;
            }
        }

        /**
         * Runs on the executor thread; errors, including a missing output stream, go only to the
         * log and errorListener, not to the connection state.
         */
        private void writeBytes(ErrorListener errorListener, byte[] data) {
            if (outputStream != null) {
                try {
                    outputStream.write(data);
                } catch (Exception e) {
                    logger.e("쓰기 중 오류 발생", new Object[]{e});
                    if (errorListener != null) {
                        errorListener.onError(e);
                    }
                }
                return;
            }

            final IOException e = new IOException("출력 스트림이 null입니다.");
            logger.e("쓰기 중 오류 발생", new Object[]{e});
            if (errorListener != null) {
                errorListener.onError(e);
            }
        }

        public void write(byte[] buffer, ErrorListener errorListener) {
            // Returns immediately; writes from all callers run one at a time, in submission order,
            // on the single executor thread.
            executor.execute(() -> writeBytes(errorListener, buffer));
        }

        /**
         * Closing the socket also unblocks run()'s read, which then leaves its loop through the
         * catch.
         */
        public void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                logger.e("소켓 닫기 실패", new Object[]{e});
            }
        }
    }
}
