/*
 * Drives TaskManager.submit with a NetTimeoutNotifier that wraps a main-looper Handler and with a
 * ResultProvider that returns a canned ResultDataModel, then checks which Handler codes arrive. A
 * success (rt 0) must deliver its result text under one code and a failure its message under
 * another, one Message per submission, in submission order.
 */
package com.brilavo.smartphonepos.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.model.ResultDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskManagerTest {
    private final List<Message> received = new ArrayList<>();

    private void run(Context context, final int rt, final String text) throws Exception {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message because the looper recycles the original once
                // handleMessage returns, which would otherwise clear its what and obj before the
                // assertions read them.
                received.add(Message.obtain(msg));
            }
        };
        TaskManager.getInstance().submit(context, "http://gateway/mct1", 0,
                new NetTimeoutNotifier(context, "test", handler), () -> new ResultProvider() {
                    @Override
                    public ResultDataModel fetchResult(Context c, String key) {
                        ResultDataModel res = new ResultDataModel();
                        res.setRt(rt);
                        // rt 0 fills the result field and any other value fills the message field,
                        // so each run feeds exactly one of the two delivery paths.
                        if (rt == 0) res.setResult(text); else res.setMsg(text);
                        return res;
                    }

                    @Override
                    public void stop() {
                    }
                });
        int before = received.size();
        // Polls at most 200 times, 10 ms apart, and idles the main looper each time so the posted
        // message is dispatched; it stops as soon as received grows, which gives each run about
        // two seconds.
        for (int i = 0; i < 200 && received.size() == before; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void deliversSuccessAndFailureToTheNotifiersHandlerCodes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        run(context, 0, "{\"errcode\":0}");
        run(context, 1, "timeout");
        assertEquals(2, received.size());
        assertEquals(6298, received.get(0).what);
        assertEquals("{\"errcode\":0}", received.get(0).obj);
        assertEquals(6297, received.get(1).what);
        assertEquals("timeout", received.get(1).obj);
    }
}
