package com.valvivel.util.IWebService;

/**
 * Lazily creates and holds the single shared IWebService instance.
 */
public class ServiceMgr {
    private static IWebService service;

    /**
     * synchronized so two first calls at once still create only one instance.
     */
    public synchronized static IWebService getService() {
        if (null == service) {
            service = new WebServiceImpl();
        }
        return service;
    }
}
