/*
 * Starts the server and master on background threads, waiting for each port to accept connections,
 * then starts the client and creates a fresh user. That user's log-in ticket is awaited once for
 * all tests. Each test drops files into the client or server directory and polls until the
 * expected file or database count appears, and await allows about ten seconds before failing.
 * Tests share the user, its id and login.tk, so counts are taken relative to a starting value.
 */
package com.dallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallatro.bus.client.ClientAgent;
import com.dallatro.bus.client.DatMessage;
import com.dallatro.bus.master.ServerSelector;
import com.dallatro.user.server.MySql;
import com.dallatro.util.Constants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs BokeServer, BokeMaster and BokeClient as their mains start them, on the MariaDB of .ci/run,
 * with src/test/conf/boke.properties, and plays the outside software through SHARE_DIR.
 */
public class BokeTest
{
    private static final Path CLIENT_DIR = Paths.get(Constants.CLIENT_DIR);

    private static final Path SERVER_DIR = Paths.get(Constants.SERVER_DIR);

    private static String username;

    private static int userId;

    @BeforeClass
    public static void startAndLogIn() throws Exception
    {
        // The server is up before the master starts, and the master is up before the client
        // starts.
        new Thread(() -> BokeServer.main(new String[0])).start();
        await(() -> isListening(Constants.SERVER_PORT));
        new Thread(() -> BokeMaster.main(new String[0])).start();
        await(() -> isListening(Constants.MASTER_PORT));
        // Runs on this thread, so it returns before the user is created.
        BokeClient.main(new String[0]);

        // The nanoTime suffix keeps the name apart from users left by earlier runs.
        username = "user" + System.nanoTime();
        // The database stores the md5 of secret followed by salt1, the same lowercase hex the
        // client sends for password secret, so this log-in matches.
        MySql.exe("insert into tp_user (username, password, salt) values (?, md5(concat(?, ?)), ?)",
                username, "secret", "salt1", "salt1");
        ResultSet rs = MySql.exeQuery("select id from tp_user where username=?", username);
        rs.next();
        userId = rs.getInt("id");

        // Named login.ticket so that the ticket appears as login.tk.
        drop(CLIENT_DIR, "login.ticket", username + "\nsecret\n");
        await(() -> read(CLIENT_DIR.resolve("login.tk")) != null);
    }

    @Test
    public void logInWritesTheStoredTicketAndAWrongPasswordNone() throws Exception
    {
        String ticket = ticketOf(userId);
        assertEquals(ticket, read(CLIENT_DIR.resolve("login.tk")));

        drop(CLIENT_DIR, "wrong.ticket", username + "\nnot-secret\n");
        // The ticket file vanishing shows it was read; the pause leaves time for a wrong.tk to
        // appear if one would.
        await(() -> !Files.exists(CLIENT_DIR.resolve("wrong.ticket")));
        Thread.sleep(1000);
        assertFalse(Files.exists(CLIENT_DIR.resolve("wrong.tk")));
        assertEquals(ticket, ticketOf(userId));
    }

    @Test
    public void eachDatReachesTheServerAndIsChargedToTheUser() throws Exception
    {
        // Counted from the current value, since other tests send dats for the same user.
        int before = timesOf(userId);
        drop(CLIENT_DIR, "one.dat", "first \u6570\u636e");
        await(() -> "first \u6570\u636e".equals(read(SERVER_DIR.resolve("one.dat"))));
        await(() -> timesOf(userId) == before + 1);

        drop(CLIENT_DIR, "two.dat", "second");
        await(() -> timesOf(userId) == before + 2);
    }

    @Test
    public void aDatStaysOnTheClientUntilItIsStored() throws Exception
    {
        // Hiding login.tk leaves the client without a ticket while early.dat waits; once it is
        // restored, the file must still arrive.
        Files.move(CLIENT_DIR.resolve("login.tk"), CLIENT_DIR.resolve("login.held"));
        drop(CLIENT_DIR, "early.dat", "before the log-in");
        Thread.sleep(1000);
        Files.move(CLIENT_DIR.resolve("login.held"), CLIENT_DIR.resolve("login.tk"));
        await(() -> "before the log-in".equals(read(SERVER_DIR.resolve("early.dat"))));

        // A directory under the dat's name keeps the server from writing it; once that directory
        // is deleted, the dat is expected to arrive.
        Files.createDirectory(SERVER_DIR.resolve("busy.dat"));
        drop(CLIENT_DIR, "busy.dat", "not stored at first");
        Thread.sleep(1000);
        Files.delete(SERVER_DIR.resolve("busy.dat"));
        await(() -> "not stored at first".equals(read(SERVER_DIR.resolve("busy.dat"))));
    }

    @Test
    public void markLeftOnTheServerReachesTheClientOnce() throws Exception
    {
        drop(CLIENT_DIR, "job 1.dat", "job data");
        await(() -> "job data".equals(read(SERVER_DIR.resolve("job 1.dat"))));
        drop(SERVER_DIR, "job 1.mark", "job result");
        await(() -> "job result".equals(read(CLIENT_DIR.resolve("job 1.mark"))));
        await(() -> !Files.exists(SERVER_DIR.resolve("job 1.mark")));

        // After the mark has been delivered, a second fetch is expected to find none, while the
        // master is still expected to answer 200 with 1 for the name.
        assertFalse(new ClientAgent().getMarkFile("job 1.mark"));
        // The + stands for the space in the mark's name.
        HttpURLConnection conn = (HttpURLConnection) new URL(Constants.MASTER_MARK_ADDRESS + "?markName=job+1.mark")
                .openConnection();
        assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());
        assertEquals(1, new DataInputStream(conn.getInputStream()).readInt());
    }

    @Test
    public void serverRefusesADatNamedOutsideItsDirectory() throws Exception
    {
        // Bypasses the client to post a name that climbs out of the directory; the server must
        // answer 400 and write nothing beside SERVER_DIR.
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerSelector.selectDatServer("evil.dat"))
                .openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        new DatMessage("ticket", "../evil.dat", "x".getBytes()).write(new DataOutputStream(conn.getOutputStream()));
        assertEquals(HttpURLConnection.HTTP_BAD_REQUEST, conn.getResponseCode());
        assertFalse(Files.exists(SERVER_DIR.resolveSibling("evil.dat")));
    }

    @Test
    public void secondClientRefusesToStart() throws Exception
    {
        // A second client JVM gets this JVM's temp directory and class path, so both resolve the
        // same temp directory.
        Process second = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir"), "-cp",
                System.getProperty("java.class.path"), BokeClient.class.getName()).redirectErrorStream(true).start();
        try
        {
            // The wait is bounded: a client that does not exit fails here, and the finally block
            // destroys it.
            assertTrue(second.waitFor(20, TimeUnit.SECONDS));
            assertEquals(1, second.exitValue());
            // Output and errors are merged, and the exit message must contain bokeclient.
            assertTrue(new String(second.getInputStream().readAllBytes()).contains("bokeclient"));
        }
        finally
        {
            second.destroy();
        }
    }

    /** Writes the file under another name first, so that no program reads it half written. */
    private static void drop(Path dir, String name, String content) throws Exception
    {
        Path part = Files.write(dir.resolve(name + ".part"), content.getBytes("UTF-8"));
        // ATOMIC_MOVE throws rather than falling back to a copy if the file system cannot rename
        // atomically.
        Files.move(part, dir.resolve(name), StandardCopyOption.ATOMIC_MOVE);
    }

    private static String read(Path file) throws Exception
    {
        // Null for an absent file lets the conditions compare with equals without throwing.
        return Files.exists(file) ? new String(Files.readAllBytes(file), "UTF-8") : null;
    }

    private static void await(Callable<Boolean> condition) throws Exception
    {
        // Checks up to 100 times, 100 ms apart; the last assertTrue turns a timeout into a test
        // failure.
        for (int i = 0; i < 100 && !condition.call(); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    private static boolean isListening(String port)
    {
        try (Socket socket = new Socket("localhost", Integer.parseInt(port)))
        {
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private static String ticketOf(int id) throws Exception
    {
        ResultSet rs = MySql.exeQuery("select ticket from tp_user_ticket where id=?", id);
        return rs.next() ? rs.getString("ticket") : null;
    }

    private static int timesOf(int id) throws Exception
    {
        ResultSet rs = MySql.exeQuery("select times from tp_user_meter where id=?", id);
        // A missing meter row counts as zero uses.
        return rs.next() ? rs.getInt("times") : 0;
    }
}
