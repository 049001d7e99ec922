/* Stand-in for the host program's default param source: its view factory takes the contributed
   factories by (widget hint, param type) key. */
package com.tallarix.gear.dashlight.contexts;

import com.tallarix.gear.dashlight.ITableDataViewFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultParamSource {
    private static final DefaultParamSource DEFAULT = new DefaultParamSource();
    private final ViewFactory viewFactory = new ViewFactory();

    public static DefaultParamSource getParamSource() { return DEFAULT; }

    public ViewFactory getDefaultViewFactory() { return viewFactory; }

    public static class ViewFactory {
        private final Map<String, ITableDataViewFactory> contributions = new ConcurrentHashMap<>();

        public void registerContribution(int hint, int type, ITableDataViewFactory factory) {
            contributions.put(hint + "/" + type, factory);
        }

        public ITableDataViewFactory getContribution(int hint, int type) { return contributions.get(hint + "/" + type); }
    }
}
