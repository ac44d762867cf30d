package app.fab.listener;

/**
 * Declares nothing of its own; all behaviour comes from the superclass.
 */
public class FabTransformSupport extends c.b.a.a.e.b_2 {
}
