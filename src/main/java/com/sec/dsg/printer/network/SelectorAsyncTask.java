package com.sec.dsg.printer.network;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sec.dsg.printer.util.PLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The select loop of one ConnectionManager selector. Each event goes to the service's handler as
 * a message: 1006 accepted channel, 1007 connected channel, 1008 data read (Bundle "DATA" holds
 * exactly the bytes read), 2002 channel closed or broken, 2001 selector failure. The loop ends
 * when ConnectionManager closes the selector.
 */
public class SelectorAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Larger than 64 bytes: ConnectionManager tells one packet (32), two packets (64) and a log
     * dump (more than 64) apart by the length of a read.
     */
    private static final int READ_BUFFER_SIZE = 1024;

    private final ConnectionService mService;
    private final Selector mSelector;
    private final ByteBuffer mBuffer = ByteBuffer.allocate(READ_BUFFER_SIZE);

    public SelectorAsyncTask(ConnectionService service, Selector selector) {
        mService = service;
        mSelector = selector;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            while (mSelector.isOpen()) {
                mSelector.select();
                Iterator<SelectionKey> keys = mSelector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    keys.remove();
                    try {
                        handleKey(key);
                    } catch (CancelledKeyException e) {
                        // The channel was closed meanwhile; its closing is handled elsewhere.
                    }
                }
            }
        } catch (ClosedSelectorException e) {
            PLog.d("SelectorAsyncTask : selector closed");
        } catch (IOException e) {
            PLog.e("SelectorAsyncTask : select failed: " + e.getMessage());
            post(2001, null, null);
        }
        return null;
    }

    private void handleKey(SelectionKey key) {
        if (!key.isValid()) {
            return;
        }
        if (key.isAcceptable()) {
            try {
                SocketChannel client = ((ServerSocketChannel) key.channel()).accept();
                if (client != null) {
                    client.configureBlocking(false);
                    client.register(mSelector, SelectionKey.OP_READ);
                    post(1006, client, null);
                }
            } catch (IOException e) {
                PLog.e("SelectorAsyncTask : accept failed: " + e.getMessage());
            }
        } else if (key.isConnectable()) {
            SocketChannel channel = (SocketChannel) key.channel();
            try {
                if (channel.finishConnect()) {
                    key.interestOps(SelectionKey.OP_READ);
                    post(1007, channel, null);
                }
            } catch (IOException e) {
                key.cancel();
                post(2002, channel, null);
            }
        } else if (key.isReadable()) {
            SocketChannel channel = (SocketChannel) key.channel();
            int n;
            mBuffer.clear();
            try {
                n = channel.read(mBuffer);
            } catch (IOException e) {
                n = -1;
            }
            if (n < 0) {
                // Cancelled, so that the closed channel stops waking the selector before
                // ConnectionManager closes it.
                key.cancel();
                post(2002, channel, null);
            } else if (n > 0) {
                Bundle data = new Bundle();
                data.putByteArray("DATA", Arrays.copyOf(mBuffer.array(), n));
                post(1008, channel, data);
            }
        }
    }

    private void post(int what, Object obj, Bundle data) {
        Handler handler = mService.getHandler();
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what, obj);
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }
}
