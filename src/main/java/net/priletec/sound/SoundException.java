package net.priletec.sound;

/**
 * サウンド再生に関する例外クラスです.
 */
@SuppressWarnings("serial")
public class SoundException extends Exception {
}
