/*
 * Builds a Guice injector through GuiceApplication's AsyncContainerLoader, using a test
 * application whose root module holds all the kinds of binding that ContainerModule offers. These
 * are instance, provider class, plain and annotated class bindings, a singleton provider instance,
 * and a String-keyed multibinder map to which a child module adds an entry. The test starts a
 * load, blocks on getInjector, and idles the main looper for the events. It then checks the
 * progress count, the completion event, the scoping and the map contents. Finally, releaseInjector
 * must clear the loaded state.
 */
package com.belvirix.guice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.belvirix.guice.binding.IMultiBinderBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = AsyncContainerLoaderTest.TestApplication.class)
public class AsyncContainerLoaderTest {

    public interface Greeter {}
    public static class Hello implements Greeter {}
    public static class Hi implements Greeter {}

    public static class TestApplication extends GuiceApplication {
        @Override public ContainerModule getRootModule() {
            return new RootModule(this);
        }
    }

    /**
     * Each addBinding and each multibinder entry is one item of load progress.
     */
    static class RootModule extends ContainerModule {
        private final Context context;

        RootModule(Context context) {
            this.context = context;
        }

        @Override public void prepareBindings() {
            addBinding(Context.class).toInstance(context);
            // ContentResolverProvider must return the application's own resolver, as the test
            // checks later.
            addBinding(ContentResolver.class).toProvider(ContentResolverProvider.class);
            addBinding(Greeter.class).to(Hello.class);
            // Because of the Singleton scope, the named key returns one shared Hi, while the
            // unnamed Greeter gives a new Hello each time.
            addBinding(Greeter.class).annotatedWith(Names.named("hi")).to(Hi.class).in(Singleton.class);
            // Provider instance in Singleton scope: get() runs once, so both lookups later return
            // the same StringBuilder.
            addBinding(StringBuilder.class).toProvider(new Provider<StringBuilder>() {
                @Override public StringBuilder get() {
                    return new StringBuilder("provided");
                }
            }).in(Singleton.class);

            IMultiBinderBuilder<String, Greeter> greeters = newMultiBinder(String.class, Greeter.class);
            greeters.addBinding("hello").to(Hello.class);
            greeters.addBinding("hi").to(Hello.class);
            // A key bound twice, as RestoreProviderModule does: the later binding wins.
            greeters.addBinding("hi").toInstance(new Hi());

            // The child's entry goes into the same Map<String, Greeter> as the root's, because
            // both use String and Greeter keys.
            addModule(new ChildModule());
        }
    }

    static class ChildModule extends ContainerModule {
        @Override public void prepareBindings() {
            newMultiBinder(String.class, Greeter.class).addBinding("child").to(Hi.class);
        }
    }

    @Test
    public void loaderBuildsInjectorFromModuleBindingsAndReportsProgress() throws Exception {
        GuiceApplication application = (GuiceApplication) RuntimeEnvironment.getApplication();
        AsyncContainerLoader loader = application.getContainerLoader();
        final List<ContainerLoadProgressEventArgs> progress = new ArrayList<ContainerLoadProgressEventArgs>();
        final List<Injector> completed = new ArrayList<Injector>();

        loader.beginLoadContainer(new IContainerLoadProgressEvent() {
            @Override public void onContainerLoadProgress(ContainerLoadProgressEventArgs args) {
                progress.add(args);
            }
        }, new IContainerLoadCompleteEvent() {
            @Override public void onContainerLoadComplete(Injector injector) {
                completed.add(injector);
            }
        });
        // beginLoadContainer returns before the build finishes, so the loader is still loading
        // here.
        assertTrue(loader.isLoading());

        // Waits for the background build; the events arrive once the main looper runs.
        Injector injector = application.getInjector();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, completed.size());
        // The completion event carries the same injector instance that getInjector returned.
        assertSame(injector, completed.get(0));
        assertTrue(loader.isLoaded());
        assertFalse(loader.isLoading());

        // 5 bindings, 3 map entries and 1 in the child module, each reported once.
        assertEquals(9, progress.size());
        for (int i = 0; i < progress.size(); i++) {
            // Progress counts from 1 to the total, with one event per item and none skipped.
            assertEquals(i + 1, progress.get(i).getCurrentItem());
            assertEquals(9, progress.get(i).getTotalItems());
        }

        assertSame(application, injector.getInstance(Context.class));
        assertSame(application.getContentResolver(), injector.getInstance(ContentResolver.class));
        assertTrue(injector.getInstance(Greeter.class) instanceof Hello);
        // The unscoped Greeter binding gives a new instance on each call.
        assertNotSame(injector.getInstance(Greeter.class), injector.getInstance(Greeter.class));
        Key<Greeter> hi = Key.get(Greeter.class, Names.named("hi"));
        assertTrue(injector.getInstance(hi) instanceof Hi);
        assertSame(injector.getInstance(hi), injector.getInstance(hi));
        assertEquals("provided", injector.getInstance(StringBuilder.class).toString());
        assertSame(injector.getInstance(StringBuilder.class), injector.getInstance(StringBuilder.class));

        Map<String, Greeter> greeters = injector.getInstance(Key.get(new TypeLiteral<Map<String, Greeter>>() {}));
        // Four entries were added, but the two for "hi" collapse into one, giving 3 keys.
        assertEquals(3, greeters.size());
        assertTrue(greeters.get("hello") instanceof Hello);
        assertTrue(greeters.get("hi") instanceof Hi);
        assertTrue(greeters.get("child") instanceof Hi);

        application.releaseInjector();
        // After release, isLoaded is false, so the next getInjector or beginLoadContainer needs a
        // new build.
        assertFalse(loader.isLoaded());
    }
}
