package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.meituan.rhino.sdk.TransferContext;
import com.meituan.rhino.sdk.TransferService;
import com.sankuai.xmpp.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A file uploaded to the transfer stand-in (rhino.server) and downloaded back through the transfer
 * service, with TransferManager keeping the finished download in its database.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferManagerTest {

    private static TransferContext awaitState(String serverPath, int type, int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            TransferContext tc = TransferService.getInstance().getTransferContext(serverPath);
            if (tc != null && tc.getType() == type && tc.getState() == state) {
                return tc;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("transfer of " + serverPath + " did not reach state " + state);
    }

    @Test
    public void fileIsUploadedAndDownloadedBack() throws Exception {
        Device.standIn();
        TransferManager manager = TransferManager.getInstance();
        byte[] content = new byte[100 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        File local = File.createTempFile("report", ".bin");
        FileOutputStream out = new FileOutputStream(local);
        out.write(content);
        out.close();
        String serverPath = "/group/7/report.bin";

        assertTrue(TransferService.getInstance().upload(serverPath, local.getPath()));
        TransferContext uploaded = awaitState(serverPath, 2, 5);
        assertEquals(content.length, uploaded.getSize());
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content))),
                uploaded.getMd5());
        assertEquals(1, uploaded.getOperationId());

        String target = TransferService.getInstance().getDownloadDir() + serverPath;
        assertTrue(TransferService.getInstance().download(serverPath, target));
        awaitState(serverPath, 1, 5);
        assertArrayEquals(content, Files.readAllBytes(new File(target).toPath()));

        // the finished download was stored, and is found again by its server path
        final CountDownLatch loaded = new CountDownLatch(1);
        final TransferContext[] stored = {null};
        long end = System.currentTimeMillis() + 5000;
        while (stored[0] == null || stored[0].getState() != 5) {
            assertTrue(System.currentTimeMillis() < end);
            final CountDownLatch once = new CountDownLatch(1);
            manager.load(serverPath, new Callback2<TransferContext>() {
                @Override
                public void onResult(TransferContext result) {
                    stored[0] = result;
                    once.countDown();
                }
            });
            assertTrue(once.await(5, TimeUnit.SECONDS));
        }
        assertNotNull(stored[0]);
        assertEquals(1, stored[0].getType());
        assertEquals(target, stored[0].getLocalPath());
        assertEquals(content.length, stored[0].getSize());
    }
}
