package cc.norsavio.utilslib;

public final class R {
}
