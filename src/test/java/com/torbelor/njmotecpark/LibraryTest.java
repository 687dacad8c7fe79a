/*
 * Exercises the app's data and network helpers away from any screen. ModuleModel's asynchronous
 * insert, query, update and delete calls are awaited through a recording callback that also checks
 * that each success and completion arrives on the main thread. DaoManager and CustomOpenHelper are
 * checked for reopening the database and for upgrading the Module table, and CustomContext for
 * where it places database files. SSlSocketFactory is tried in real TLS handshakes against key
 * pairs made with keytool, and PayResultModel is fed a sample result map.
 */
package com.torbelor.njmotecpark;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.torbelor.njmotecpark.callback.IDbCallback;
import com.torbelor.njmotecpark.db.context.CustomContext;
import com.torbelor.njmotecpark.db.entity.Module;
import com.torbelor.njmotecpark.db.model.ModuleModel;
import com.torbelor.njmotecpark.db.util.CustomOpenHelper;
import com.torbelor.njmotecpark.db.util.DaoManager;
import com.torbelor.njmotecpark.greendao.DaoMaster;
import com.torbelor.njmotecpark.greendao.ModuleDao.Properties;
import com.torbelor.njmotecpark.http.manager.SSlSocketFactory;
import com.torbelor.njmotecpark.model.PayResultModel;
import com.torbelor.njmotecpark.utils.GlobalSettings;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import static org.junit.Assert.*;

/** The library parts for callers: the Module table, the database helpers, SSL trust, pay results. */
public class LibraryTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records a database callback; every call must come on the main thread. */
    static class Cb<T> implements IDbCallback<T> {
        /**
         * data holds the value from the latest onDbSuccess; error stays null until onDbError runs.
         */
        T data;
        String error;
        /**
         * onMain starts true and is and-ed with the thread check on each success and completion,
         * so a single call off the main thread leaves it false.
         */
        boolean done, onMain = true;

        public void onDbSuccess(T d) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            data = d;
        }

        /**
         * Errors skip the thread check; any error ends await's wait and fails its assertNull.
         */
        public void onDbError(String msg) {
            error = "error " + msg;
        }

        public void onDbComplete() {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    /**
     * Runs the operation with a new callback, waits until it completes or reports an error, then
     * fails on an error or an off-main call; the success data is returned cast to the caller's
     * type, which the raw Cb parameter makes unchecked.
     */
    @SuppressWarnings("unchecked")
    <T> T await(Consumer<Cb> op) throws Exception {
        Cb<T> cb = new Cb<>();
        op.accept(cb);
        waitFor(() -> cb.done || cb.error != null);
        assertNull(cb.error);
        assertTrue("callback on the main thread", cb.onMain);
        return cb.data;
    }

    static Module module(String code) {
        // Makes an unsaved module with a null id, named n plus the code, with a URL ending in the
        // code.
        return new Module(null, "n" + code, code, "1", "http://park.example/" + code, "index.html");
    }

    @Test
    public void moduleModelStoresQueriesAndDeletesModules() throws Exception {
        ModuleModel model = new ModuleModel(app);
        // The model's database file shows up under DB_PATH in the background; the test waits for
        // it and checks that nothing was created in the app's default database folder.
        waitFor(() -> new File(GlobalSettings.DB_PATH + "bioa.db").exists());
        assertFalse("the copied database is used", app.getDatabasePath("bioa.db").exists());

        final Module a = await(cb -> model.insertOrReplace(module("a"), cb));
        // The module passed back carries the id the insert assigned.
        assertNotNull(a.getId());
        List<Module> bc = await(cb -> model.insertOrReplaceMultObject(Arrays.asList(module("b"), module("c")), cb));
        assertEquals(2, bc.size());
        assertEquals(3, model.getCount());

        // Only the version changes, so the row read back by id still has the name na.
        a.setVersion("2");
        await(cb -> model.updateObject(a, cb));
        assertEquals("na", this.<Module>await(cb -> model.queryById(a.getId(), cb)).getName());
        List<Module> found = await(cb -> model.query(Properties.Version.eq("2"), cb));
        assertEquals(1, found.size());
        assertEquals("a", found.get(0).getCode());

        // The numbers select a window over the three rows a, b and c; with these values only c
        // comes back.
        found = await(cb -> model.query(Properties.Code.isNotNull(), 1, 2, cb));
        assertEquals(1, found.size());
        assertEquals("c", found.get(0).getCode());
        // Two conditions match either code, so a or c gives two rows.
        found = await(cb -> model.query(Properties.Code.eq("a"), Properties.Code.eq("c"), cb));
        assertEquals(2, found.size());

        assertTrue(await(cb -> model.deleteObject(a, cb)));
        assertEquals(2, this.<List<Module>>await(cb -> model.queryAll(cb)).size());
        assertTrue(await(cb -> model.deleteAll(cb)));
        assertEquals(0, model.getCount());
        DaoManager manager = DaoManager.getInstance(app);
        manager.getSession().getModuleDao().insert(module("d"));
        // The row written straight through the DAO is still counted after the reopen, so it
        // reached the file.
        manager.closeConnections(); // the same database opens again
        assertEquals(1, manager.getSession().getModuleDao().count());
    }

    @Test
    public void upgradeKeepsModuleRows() throws Exception {
        // Builds an older MODULE table with an extra OLD column and without the later columns,
        // holding one row with id 7.
        File file = new File(app.getFilesDir(), "old.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE MODULE (_id INTEGER PRIMARY KEY, NAME TEXT, CODE TEXT, OLD TEXT)");
        db.execSQL("INSERT INTO MODULE VALUES (7, ?, ?, ?)", new Object[]{"Park", "park", "x"});

        StandardDatabase database = new StandardDatabase(db);
        // The upgrade from 1 to 2 runs directly on the wrapped database; the row keeps its id,
        // name and code, and the main column it never had reads back as null.
        new CustomOpenHelper(app, file.getPath(), null).onUpgrade(database, 1, 2);

        List<Module> rows = new DaoMaster(database).newSession().getModuleDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals(7L, (long) rows.get(0).getId());
        assertEquals("Park", rows.get(0).getName());
        assertEquals("park", rows.get(0).getCode());
        assertNull(rows.get(0).getMain());
        db.close();
    }

    @Test
    public void customContextKeepsDatabasesInTheUserFolder() throws Exception {
        CustomContext context = new CustomContext(app);
        // A database name resolves to a file in the bioa folder under DB_PATH, not in the app's
        // own database folder.
        assertEquals(new File(GlobalSettings.DB_PATH + "bioa/user.db"), context.getDatabasePath("user.db"));
        new File(GlobalSettings.DB_PATH + "bioa").mkdirs(); // the folder is the caller's (CustomContext's doc)

        SQLiteDatabase db = new CustomOpenHelper(context, "user.db", null).getWritableDatabase();
        new DaoMaster(db).newSession().getModuleDao().insert(module("u"));
        db.close();
        // Opening by name through the context reaches the same file the helper wrote, so its one
        // row is counted.
        SQLiteDatabase again = context.openOrCreateDatabase("user.db", 0, null);
        assertEquals(1, new DaoMaster(again).newSession().getModuleDao().count());
        again.close();
    }

    @Test
    public void sslContextTrustsOnlyTheGivenCertificates() throws Exception {
        // Two independent self-signed key pairs; only the first's certificate is given to the
        // factory, so the client should accept only a server that presents it.
        KeyStore ours = keyPair("ours"), other = keyPair("other");
        SSLContext context = SSlSocketFactory.getSocketFactory(
                new ByteArrayInputStream(ours.getCertificate("k").getEncoded()));

        assertTrue(handshake(context, ours));
        assertFalse(handshake(context, other));
    }

    private KeyStore keyPair(String name) throws Exception {
        File file = new File(app.getFilesDir(), name + ".p12");
        // Runs the current JDK's keytool to write a PKCS12 store with one RSA key under alias k,
        // valid for two days; the exit code must be 0 before the store is loaded.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "k", "-keyalg", "RSA", "-dname", "CN=" + name, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "secret")
                .start();
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, "secret".toCharArray());
        }
        return store;
    }

    /** Connects with the client context to a local TLS server that shows the store's certificate. */
    private static boolean handshake(SSLContext client, KeyStore server) throws Exception {
        // The server side presents the store's key and certificate; null trust managers and random
        // source mean defaults, since the server does not ask the client for a certificate.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(server, "secret".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port; the try closes the listener when the method
        // returns.
        try (SSLServerSocket listener = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0)) {
            // The accept runs on its own thread because the client handshake below blocks until
            // the server takes part; server-side errors are dropped, and the client's result
            // decides.
            new Thread(() -> {
                try (Socket s = listener.accept()) {
                    ((SSLSocket) s).startHandshake();
                } catch (Exception ignored) {
                }
            }).start();
            try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", listener.getLocalPort())) {
                // A ten-second read timeout keeps a stalled handshake from hanging the test.
                socket.setSoTimeout(10000);
                socket.startHandshake();
                return true;
            } catch (javax.net.ssl.SSLException e) {
                return false;
            }
        }
    }

    @Test
    public void payResultReadsStatusMemoAndNestedResult() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("memo", "paid");
        // result holds its own JSON text, which PayResultModel parses into an object with the
        // response fields, the sign and sign_type.
        raw.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\"o1\","
                + "\"total_amount\":\"9.00\",\"payWay\":1},\"sign\":\"s\",\"sign_type\":\"RSA2\"}");

        PayResultModel result = new PayResultModel(raw);

        assertEquals("9000", result.getResultStatus());
        assertEquals("paid", result.getMemo());
        assertEquals("RSA2", result.getResult().sign_type);
        assertEquals("o1", result.getResult().alipay_trade_app_pay_response.out_trade_no);
        assertEquals("9.00", result.getResult().alipay_trade_app_pay_response.total_amount);
        assertEquals(1, result.getResult().alipay_trade_app_pay_response.payWay);
    }
}
