package e3;

import org.koin.core.module.Module;

import java.util.Collections;
import java.util.List;

/**
 * The Koin modules started with the app. Nothing in the app is resolved from Koin yet, so the
 * list is empty.
 */
public class AppModules {
    public static final List<Module> modules = Collections.emptyList();
}
