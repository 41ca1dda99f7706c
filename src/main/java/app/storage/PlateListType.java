package app.storage;

import java.util.List;

/**
 * Parameterised with List<String>; it declares no members of its own.
 */
public final class PlateListType extends d.f.d.c.a_2<List<String>> {
}
