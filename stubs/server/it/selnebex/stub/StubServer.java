package it.selnebex.stub;
public class StubServer { public static StubServer start(int p) throws java.io.IOException { return new StubServer(); } public int port() { return 1; } public void stop() {} }
