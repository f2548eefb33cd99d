/*
 * Holds one process entry (pid, package, app name, memory in use and icon), with every field set
 * only by the constructor and read back through getters.
 */
package com.evrirel.startandstop;

import android.graphics.drawable.Drawable;

public class Proceso {

    private int pid;
    private String paqueteApp;
    private String nombreApp;
    private int memoriaEnUso;
    private Drawable icono;

    public Proceso(int _pid, String _paqueteApp, String _nombreApp, int _memoriaEnUso, Drawable _icono) {
        pid = _pid;
        paqueteApp = _paqueteApp;
        nombreApp = _nombreApp;
        memoriaEnUso = _memoriaEnUso;
        icono = _icono;
    }

    /**
     * Boxes the int field as Integer, so the result is never null.
     */
    public Integer getPid() {
        return pid;
    }

    public String getPaqueteApp() {
        return paqueteApp;
    }

    public String getNombreApp() {
        return nombreApp;
    }

    /**
     * Also boxed from an int, so it is never null.
     */
    public Integer getMemoriaEnUso() {
        return memoriaEnUso;
    }

    public Drawable getIcono() {
        return icono;
    }
}
