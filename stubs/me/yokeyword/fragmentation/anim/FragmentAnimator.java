package me.yokeyword.fragmentation.anim;

/**
 * Stand-in for the Fragmentation library's transition description (no registry serves it): the
 * enter/exit/pop-enter/pop-exit animation resources (0 = none) that SupportActivityDelegate applies
 * when it replaces a fragment.
 */
public class FragmentAnimator {
    private final int enter, exit, popEnter, popExit;

    public FragmentAnimator() {
        this(0, 0, 0, 0);
    }

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

    public int getEnter() { return enter; }

    public int getExit() { return exit; }

    public int getPopEnter() { return popEnter; }

    public int getPopExit() { return popExit; }
}
