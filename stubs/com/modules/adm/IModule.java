/** Stand-in for the ad module's listener (com.modules.adm): receives messages from the module. */
package com.modules.adm;

public interface IModule {
    void message(String mes);
}
