/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package cn.cytara.word.activity;

public final class EmptyPlaceholderB {
}
