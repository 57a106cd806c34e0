/*
 * Connects to a serial device node. connect checks for ConnectionParams, closes any old streams,
 * bumps a generation counter and opens the node on a short-lived thread. That thread installs the
 * streams under the lock only if no newer connect, start or stop has bumped the counter in the
 * meantime. A read thread then delivers bytes and, when its stream ends or fails, reports a lost
 * connection unless the streams were already replaced. Writes go through a single-thread executor,
 * so they run in submission order off the caller's thread, and every state change and event is
 * posted to LiveData.
 */
package device;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.torvalor.util.Logger;
import com.zalnozo.britevio.global.Application;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.ErrorListener;

/**
 * Connection over a serial device node such as "/dev/ttyHSL3", reporting through the same LiveData
 * as the Bluetooth transport. connect takes ConnectionParams. Bond and encryption events never
 * occur on a serial line, so those LiveData stay empty.
 */
public class SerialTransport extends BluetoothConnection {

    /**
     * Taken from the Application singleton, so the Application must exist before this transport is
     * constructed.
     */
    private final Logger logger;

    /* 데이터 쓰기를 위한 백그라운드 스레드 */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final MutableLiveData<StateHolder> stateLiveData = new MutableLiveData<>(new StateHolder(ConnectionState.NONE));
    private final MutableLiveData<ReceivedDataEvent> receivedLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConnectionFailedEvent> connectionFailedLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConnectionLostEvent> connectionLostLiveData = new MutableLiveData<>();
    private final MutableLiveData<StringPair> deviceInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<BondKeyMissingEvent> bondKeyMissingLiveData = new MutableLiveData<>();
    private final MutableLiveData<NamedFlag> encryptionChangeLiveData = new MutableLiveData<>();

    private DataReceiveListener dataListener = null;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Incremented by connect, start and stop. A connect thread captures the value and discards
     * what it opened if it has changed; e.g. connect makes it 1, stop makes it 2, and the first
     * thread then closes its streams and returns.
     */
    private int connectGeneration;

    public SerialTransport() {
        this.logger = Application.getInstance().logger;
    }

    /**
     * Sets the line speed with stty and opens the node on a background thread. When stty is not
     * available the node keeps the speed it has.
     */
    @Override
    public synchronized void connect(final Object object) {
        // Anything but ConnectionParams, null included, is rejected at once, before any state
        // change.
        if (!(object instanceof ConnectionParams)) {
            throw new IllegalArgumentException("ConnectionParams 타입만 지원합니다.");
        }

        final ConnectionParams params = (ConnectionParams) object;
        logger.d("connect to %s (%s, %d bps)", params.getAddress(), params.getDeviceName(), params.getBaudRate());

        // Closing the old streams also ends a running read loop; that loop then finds inputStream
        // null, not its own stream, and posts no lost-connection event.
        closeStreams();
        setState(ConnectionState.CONNECTING);
        final int generation = ++connectGeneration;

        new Thread(() -> {
            try {
                // Runs off the caller's thread because stty waits for a child process and opening
                // a device node can block.
                setBaudRate(params.getAddress(), params.getBaudRate());
                FileInputStream in = new FileInputStream(params.getAddress());
                FileOutputStream out;
                // If the output side fails to open, the input stream already opened is closed
                // before the failure is reported.
                try {
                    out = new FileOutputStream(params.getAddress());
                } catch (IOException e) {
                    in.close();
                    throw e;
                }
                // Locking the transport makes the generation check and the stream install one step
                // with respect to a concurrent stop or connect.
                synchronized (this) {
                    if (generation != connectGeneration) {
                        try {
                            in.close();
                            out.close();
                        } catch (IOException ignored) {
                        }
                        return;
                    }
                    connected(in, out, params);
                }
            } catch (IOException e) {
                // An open failure posts one ConnectionFailedEvent and sets the state back to NONE.
                logger.e("connectionFailed(): %s", e.getMessage());
                connectionFailedLiveData.postValue(new ConnectionFailedEvent("연결할 수 없습니다"));
                setState(ConnectionState.NONE);
            }
        }, "SerialConnectThread").start();
    }

    private void setBaudRate(String node, int baudRate) {
        try {
            // e.g. a baud rate of 115200 on "/dev/ttyHSL3" runs "stty -F /dev/ttyHSL3 115200 raw
            // -echo", with stderr merged into stdout.
            Process process = new ProcessBuilder("stty", "-F", node, Integer.toString(baudRate), "raw", "-echo")
                    .redirectErrorStream(true).start();
            // A non-zero exit is only logged as a warning, and connect goes on to open the node.
            if (process.waitFor() != 0) {
                logger.w("stty failed for %s", node);
            }
        } catch (IOException | InterruptedException e) {
            logger.w("stty not run for %s: %s", node, e.getMessage());
        }
    }

    /**
     * Reached only from the connect thread after its generation check, so the streams stored here
     * belong to the newest connect.
     */
    private synchronized void connected(InputStream in, OutputStream out, ConnectionParams params) {
        inputStream = in;
        outputStream = out;

        // Each connection gets its own read thread bound to its own stream, so a stale reader can
        // only touch the stream it was given.
        new Thread(() -> readLoop(in), "SerialReadThread").start();

        deviceInfoLiveData.postValue(new StringPair(params.getAddress(), params.getDeviceName()));
        setState(ConnectionState.CONNECTED);
    }

    /**
     * Same delivery as the Bluetooth reader: straight to the listener on this thread when one is
     * set, otherwise through LiveData.
     */
    private void readLoop(InputStream in) {
        byte[] buffer = new byte[1024];
        try {
            int len;
            // read returns -1 at end of stream, which ends the loop; a zero-length read is skipped
            // rather than delivered.
            while ((len = in.read(buffer)) >= 0) {
                if (len == 0) {
                    continue;
                }
                // Copies only the bytes read, because the buffer is reused by the next read; e.g.
                // a 7-byte read yields a 7-byte array.
                final byte[] data = Arrays.copyOf(buffer, len);
                // A set listener is called on this read thread, while LiveData delivers to
                // observers on the main thread.
                if (dataListener != null) {
                    dataListener.onReceiveData(data, len);
                } else {
                    receivedLiveData.postValue(new ReceivedDataEvent(data, len));
                }
            }
        } catch (IOException e) {
            logger.e("연결 끊김", e);
        }

        // A read that ends because stop() closed the stream is not a lost connection.
        synchronized (this) {
            if (inputStream != in) {
                return;
            }
            closeStreams();
        }
        connectionLostLiveData.postValue(new ConnectionLostEvent("연결이 끊어졌습니다"));
        setState(ConnectionState.NONE);
    }

    private synchronized void closeStreams() {
        try {
            if (inputStream != null) inputStream.close();
            if (outputStream != null) outputStream.close();
        } catch (IOException e) {
            logger.e("스트림 닫기 실패", e);
        }
        inputStream = null;
        outputStream = null;
    }

    /**
     * postValue lets any thread set the state, but getState may still return the old value until
     * the main thread applies it.
     */
    private void setState(ConnectionState state) {
        stateLiveData.postValue(new StateHolder(state));
    }

    @Override
    public synchronized void start() {
        // start resets just like stop: a pending connect is cancelled through the generation
        // counter, the streams are closed and the state goes to NONE.
        connectGeneration++;
        closeStreams();
        setState(ConnectionState.NONE);
    }

    @Override
    public synchronized void stop() {
        // Bumping the generation makes a connect thread still in progress close what it opened
        // instead of installing it.
        connectGeneration++;
        closeStreams();
        setState(ConnectionState.NONE);
    }

    @Override
    public void write(byte[] data, ErrorListener errorListener) {
        final OutputStream out;
        synchronized (this) {
            // The stream is read under the lock and written outside it, so a slow write does not
            // hold up connect or stop.
            out = outputStream;
        }
        // When not connected or without a stream, the error listener, if given, is called on the
        // caller's thread and nothing is queued.
        if (getState() != ConnectionState.CONNECTED || out == null) {
            if (errorListener != null) {
                errorListener.onError(new IOException("장치가 연결되어 있지 않습니다"));
            }
            return;
        }

        // If stop closes the stream before this queued write runs, the write fails with
        // IOException and the listener hears of it on the executor thread.
        executor.execute(() -> {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                logger.e("쓰기 중 오류 발생", e);
                if (errorListener != null) {
                    errorListener.onError(e);
                }
            }
        });
    }

    @Override
    public void setOnReceiveDataListener(DataReceiveListener listener) {
        this.dataListener = listener;
    }

    @Override
    public ConnectionState getState() {
        // Never null here, since the LiveData starts with a NONE holder and only StateHolder
        // values are posted.
        return stateLiveData.getValue().state;
    }

    @Override
    public LiveData<StateHolder> getStateData() {
        return stateLiveData;
    }

    @Override
    public LiveData<ReceivedDataEvent> getReceivedData() {
        return receivedLiveData;
    }

    @Override
    public LiveData<ConnectionFailedEvent> getConnectionFailedData() {
        return connectionFailedLiveData;
    }

    @Override
    public LiveData<ConnectionLostEvent> getConnectionLostData() {
        return connectionLostLiveData;
    }

    @Override
    public LiveData<StringPair> getDeviceInfoData() {
        return deviceInfoLiveData;
    }

    @Override
    public LiveData<BondKeyMissingEvent> getBondKeyMissingData() {
        return bondKeyMissingLiveData;
    }

    @Override
    public LiveData<NamedFlag> getEncryptionChangeData() {
        return encryptionChangeLiveData;
    }
}
