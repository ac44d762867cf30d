package app.fab.listener;

/**
 * Declares nothing of its own; all behaviour comes from the superclass.
 */
public class RevealFrameLayout extends c.b.a.a.e.e.a_2 {
}
