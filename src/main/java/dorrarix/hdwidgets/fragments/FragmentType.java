package dorrarix.hdwidgets.fragments;

/**
 * Role of a CoreFragment in CoreActivity's stack.
 * <ul>
 * <li>HOME: the start screen; it stays in the stack when others are cleared.</li>
 * <li>PARENT: a top-level screen; showing it clears the screens between home and it.</li>
 * <li>CHILD: a screen opened from its parents (CoreFragment.getParentFragments); shown over one of
 * them it keeps the stack, otherwise it clears it like a parent.</li>
 * <li>DEPENDENT: a screen that only makes sense over the screen that opened it; it keeps the
 * stack.</li>
 * <li>SINGLE_LEVEL: a screen kept off the fragment back stack; it clears the stack like a
 * parent.</li>
 * <li>THEME: a theme's preview screen; it keeps the stack.</li>
 * </ul>
 */
public enum FragmentType {
	HOME,
	PARENT,
	CHILD,
	DEPENDENT,
	SINGLE_LEVEL,
	THEME
}
