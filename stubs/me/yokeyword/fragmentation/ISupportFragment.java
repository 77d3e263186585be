package me.yokeyword.fragmentation;

/**
 * Stand-in for the Fragmentation library's fragment contract (no registry serves it). It marks a
 * support Fragment that SupportActivityDelegate and SupportHelper may add, show, hide and find.
 */
public interface ISupportFragment {
}
