package com.velvibex.testsupport;

import com.velvibex.backend.BackendServer;
import com.velvibex.example.GameActivity;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;

/**
 * The common frame of the tests run in the example host: the backend stand-in, and the example
 * game activity started with the SDK's state put back before each test and destroyed after it.
 */
public abstract class GameHostTestBase {
    protected BackendServer backend;
    protected GameActivity game;

    @Before
    public void startGame() throws IOException {
        backend = GameHost.backend();
        game = GameHost.start();
    }

    @After
    public void destroyGame() {
        GameHost.destroy();
    }
}
