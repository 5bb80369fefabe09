package com.velvovik.cloud;

import android.content.Context;
import android.os.Environment;

import com.velvovik.library.AppConfig;
import com.velvovik.library.ServerConfig;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import stubserver.StubServer;

/**
 * Starts the replacement server in-process on a free port of 127.0.0.1 and points the app at it through
 * its own server setting (AppConfig.setIpHost + ServerConfig.configureServers), with a fresh sign key.
 * The device has its storage mounted, as a phone has.
 */
public class StubServerRule extends ExternalResource {
    public StubServer server;
    public String address;
    /** The server's data folder (file contents, the mails it "sends" under outbox/). */
    public File dir;

    @Override
    protected void before() throws Throwable {
        dir = Files.createTempDirectory("stub").toFile();
        String key = UUID.randomUUID().toString();
        server = new StubServer(dir, key).start(0);
        address = "127.0.0.1:" + server.getPort();
        Context context = RuntimeEnvironment.getApplication();
        // a phone with its storage mounted (Robolectric's default is "removed")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfig.signKey = key;
        AppConfig.setIpHost(context, address);
        ServerConfig.configureServers(context);
    }

    @Override
    protected void after() {
        server.stop();
    }
}
