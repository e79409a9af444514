/*
 * Reads the settings file on first use and keeps it for the life of the class: getInstance builds
 * the single loader lazily with double-checked locking, the constructor parses every line into an
 * unmodifiable list in file order, and getVirtualEnt scans that list. A missing file or a read
 * error surfaces as a WFException from the first getInstance call.
 */
package kd.bos.workflow.task.mobile.enterprise;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.workflow.exception.WFException;

/**
 * Loads the sources of the mobile process assistant, in their order, from the settings file
 * virtualent.properties beside this class. Each line is "id=version,IWFService class"; blank
 * lines and lines starting with # are skipped.
 */
public class EntInfoLoader {

    private static final String SETTINGS = "virtualent.properties";

    /**
     * Volatile is what lets the unlocked null check in getInstance see a loader that is fully
     * built, including its list.
     */
    private static volatile EntInfoLoader instance;

    private final List<VirtualEntInfo> virtualEntList;

    private EntInfoLoader() {
        List<VirtualEntInfo> list = new ArrayList<>();
        // A relative name resolves against this class's package; try-with-resources closes the
        // stream, and with it the reader wrapped around it.
        try (InputStream in = EntInfoLoader.class.getResourceAsStream(SETTINGS)) {
            if (in == null) {
                throw new WFException("missing " + SETTINGS);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                int eq = line.indexOf('=');
                // The comma is searched from '=' onwards, so "a=1,x.Y" gives id "a", version "1",
                // class "x.Y", and any later commas stay in the class name; "=1,x" (eq 0) or "a=1"
                // (no comma) is skipped.
                int comma = line.indexOf(',', eq);
                if (line.isEmpty() || line.startsWith("#") || eq < 1 || comma < 0) {
                    continue;
                }
                list.add(new VirtualEntInfo(line.substring(0, eq).trim(), line.substring(eq + 1, comma).trim(),
                        line.substring(comma + 1).trim()));
            }
        } catch (IOException e) {
            throw new WFException(e.getMessage(), e);
        }
        // Callers get this list itself, so it is made read-only to keep one caller from changing
        // what the others see.
        virtualEntList = Collections.unmodifiableList(list);
    }

    /**
     * If the constructor throws, instance stays null and the next call reads the file again.
     */
    public static EntInfoLoader getInstance() {
        if (instance == null) {
            synchronized (EntInfoLoader.class) {
                if (instance == null) {
                    instance = new EntInfoLoader();
                }
            }
        }
        return instance;
    }

    public List<VirtualEntInfo> getVirtualEntList() {
        return virtualEntList;
    }

    /** The source with this id, or null. */
    public VirtualEntInfo getVirtualEnt(String id) {
        // Ids compare exactly and case-sensitively; with duplicate ids the first line in the file
        // wins.
        for (VirtualEntInfo info : virtualEntList) {
            if (info.getId().equals(id)) {
                return info;
            }
        }
        return null;
    }
}
