package com.velberia.dogether.dogetherHome;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The dependency component: one inject method for each class that injects itself.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
}
