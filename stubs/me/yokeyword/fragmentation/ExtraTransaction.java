package me.yokeyword.fragmentation;

/**
 * Stand-in for the Fragmentation library's extra-transaction builder (no registry serves it). The
 * app only passes it on from SupportActivityDelegate.extraTransaction and calls none of its members.
 */
public class ExtraTransaction {
}
