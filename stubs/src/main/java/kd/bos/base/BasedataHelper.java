// Stand-in for the host platform's class kd.bos.base.BasedataHelper.
package kd.bos.base;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.KDException;

public class BasedataHelper {
    private BasedataHelper() {
    }

    /** Creates the enabled controller plug-ins by class name, in order. */
    public static List<IBasedataController> createPlugin(List<Plugin> plugins) {
        List<IBasedataController> controllers = new ArrayList<>();
        if (plugins == null) {
            return controllers;
        }
        for (Plugin plugin : plugins) {
            if (!plugin.isEnabled()) {
                continue;
            }
            try {
                Object instance = Class.forName(plugin.getClassName()).getDeclaredConstructor().newInstance();
                if (instance instanceof IBasedataController) {
                    controllers.add((IBasedataController) instance);
                }
            } catch (ReflectiveOperationException e) {
                throw new KDException("Cannot create plug-in " + plugin.getClassName() + ": " + e);
            }
        }
        return controllers;
    }
}
