package cc.norsavio.filelib;

public final class R {
}
