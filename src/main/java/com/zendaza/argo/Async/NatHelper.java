/*
 * Finds a UPnP internet gateway device when Wi-Fi connects and asks it to map UDP ports, so that
 * WebRTC server-reflexive candidates whose public address equals the gateway's external IP can be
 * reached. wifiConnected runs discovery and caches the device array, the external IP and two
 * flags. addNatPortForward(IceCandidate) parses a candidate and may call the four-argument
 * overload, which records each mapped external port in natPorts. closeInternal later deletes every
 * recorded mapping and clears the list, and wifiDisconnected drops all cached state. wifiConnected
 * and wifiDisconnected synchronize on the instance, closeInternal on threadLock, and the
 * forwarding methods take no lock.
 */
package com.zendaza.argo.Async;

import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.RxAsyncTask;

import java.io.IOException;
import java.net.ConnectException;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sbbi.upnp.impls.InternetGatewayDevice;
import net.sbbi.upnp.messages.UPNPResponseException;

import org.webrtc.IceCandidate;

public class NatHelper {

    /**
     * Created when the class loads, so getInstance normally returns this object. The constructor
     * is public, so other instances can still exist.
     */
    private static volatile NatHelper mInstance = new NatHelper();

    private final String TAG = "NatHelper";

    /**
     * External IP from the last gateway answer read; null before discovery and after
     * wifiDisconnected.
     */
    private String igdIPAddress;
    /**
     * True only after findExternalIPAddress succeeded; both the add and remove methods do nothing
     * without it.
     */
    private boolean isFoundIGD;
    /**
     * Set together with isFoundIGD; the candidate-based add requires both.
     */
    private boolean natForward;
    /**
     * Cached discovery result, reused by later lookups until wifiDisconnected clears it.
     */
    private InternetGatewayDevice[] internetGatewayDevices;
    /**
     * External ports mapped successfully; a port appears once per device that accepted it, so
     * duplicates are possible. Null means none recorded.
     */
    private LinkedList<Integer> natPorts;

    /**
     * Serializes closeInternal background runs against each other.
     */
    private final Object threadLock = new Object();
    private final Object connectionLock = new Object();

    /**
     * NatHelper Constructor
     */
    public NatHelper() {}

    /**
     * Find External IP Address
     *
     * @return Is found
     */
    private boolean findExternalIPAddress() throws IOException, UPNPResponseException {
        CustomLog.i(TAG, "$NatHelper : findExternalIPAddress");

        // Discovery runs once per connection; later calls reuse the cached array.
        if (internetGatewayDevices == null) {
            CustomLog.i(TAG, "$NatHelper : InternetGatewayDevice.getDevices");

            try {
                // A ConnectException leaves the array null, so the next call tries discovery
                // again.
                internetGatewayDevices = InternetGatewayDevice.getDevices(1000);
            } catch (ConnectException e) {
                e.printStackTrace();
            }
        }

        if (internetGatewayDevices != null) {
            String igdIP;
            for (InternetGatewayDevice igd : internetGatewayDevices) {
                try {
                    igdIP = igd.getExternalIPAddress();

                    // Assigned before the check, so a null or empty answer still overwrites the
                    // cached address.
                    igdIPAddress = igdIP;
                    if (igdIPAddress != null && igdIPAddress.length() > 0) {
                        // Success starts a fresh empty port list, discarding any ports recorded
                        // earlier.
                        natPorts = new LinkedList<>();
                        isFoundIGD = true;
                        natForward = true;
                        return true;
                    }
                } catch (ConnectException e) {
                    e.printStackTrace();
                    // A failure on one device stops the search; remaining devices are not tried
                    // and the result is not-found.
                    break;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        // Reached when no devices were found, none reported a non-empty address, or the loop broke
        // on an error.
        isFoundIGD = false;
        natForward = false;
        return false;
    }

    /**
     * Get NatHelper Instance
     *
     * @return NatHelper
     */
    public static NatHelper getInstance() {
        // Unsynchronized; only runs if the field were ever null.
        if (mInstance == null) mInstance = new NatHelper();
        return mInstance;
    }

    /**
     * Add Nat Port Forward
     *
     * @param iceCandidate ICEcandidate
     */
    public void addNatPortForward(IceCandidate iceCandidate) {
        CustomLog.d(TAG, "Local Candidate. " + iceCandidate.toString());

        String remoteAddr = null;
        String remotePort = null;
        String rAddr = null;
        String rPort = null;

        boolean isFoundIGD = isFoundIGD();
        boolean needForward = false;

        // Nothing happens unless discovery succeeded since the last connect.
        if (isNatPortForward() && isFoundIGD) {
            // Only server-reflexive candidates qualify; indexOf > 0 also requires the text not to
            // start the string.
            if (iceCandidate.toString().indexOf("typ srflx") > 0) {
                Pattern p = Pattern.compile("(1|2)?\\d?\\d([.](1|2)?\\d?\\d){3}\\s\\d+");
                Matcher m = p.matcher(iceCandidate.toString());

                if (m.find()) {
                    String ipPort = m.group(0);

                    StringTokenizer st = new StringTokenizer(ipPort);
                    if (st.countTokens() == 2) {
                        remoteAddr = st.nextToken();
                        remotePort = st.nextToken();
                    }
                }

                p = Pattern.compile("raddr (1|2)?\\d?\\d([.](1|2)?\\d?\\d){3}");
                m = p.matcher(iceCandidate.toString());

                if (m.find()) {
                    String raddr = m.group(0);

                    StringTokenizer st = new StringTokenizer(raddr);
                    if (st.countTokens() == 2) {
                        st.nextToken();

                        rAddr = st.nextToken();
                    }
                }

                // The related port, e.g. 50000 from the same example.
                p = Pattern.compile("rport \\d+");
                m = p.matcher(iceCandidate.toString());

                if (m.find()) {
                    String rport = m.group(0);

                    StringTokenizer st = new StringTokenizer(rport);
                    if (st.countTokens() == 2) {
                        st.nextToken();

                        rPort = st.nextToken();
                    }
                }

                String igdIpAddr = getIgdIPAddress();

                if (igdIpAddr != null) {
                    // Forwarding is needed only when the address seen from outside equals this
                    // gateway's external IP, i.e. this gateway is the NAT that produced the
                    // candidate.
                    if (remoteAddr != null && remoteAddr.length() > 0 && remoteAddr.equals(igdIpAddr)) {
                        needForward = true;
                    }
                }
            }

            if (needForward) {
                CustomLog.d(TAG, "Need port forward. " + remoteAddr + ":" + remotePort + ", " + rAddr + ":" + rPort);

                try {
                    // Maps the public port on the gateway to the related local address and port.
                    addNatPortForward(remoteAddr, Integer.parseInt(remotePort), rAddr, Integer.parseInt(rPort));
                } catch (IOException | UPNPResponseException e) {
                    e.printStackTrace();
                    CustomLog.d(TAG, "$NatHelper : " + e.toString());
                }
            }
        }
    }

    /**
     * Close Internal
     */
    public void closeInternal() {
        CustomLog.d(TAG, "closeInternal start");

        // The deletions run in an RxAsyncTask's doInBackground, started through executeOnExecutor.
        new RxAsyncTask<Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... threadParams) {
                // Keeps two close runs from deleting and clearing the same list at once.
                synchronized (threadLock) {
                    CustomLog.d(TAG, hashCode() + ", closeInternal start");

                    // Get IGD
                    boolean isFoundIGD = isFoundIGD();

                    // Clear Nat Port
                    try {
                        if (isFoundIGD) {
                            String igdIPAddress = getIgdIPAddress();

                            if (igdIPAddress != null) {
                                LinkedList<Integer> ports = getNatPorts();

                                if (ports != null) {
                                    // Iterates over a copy, so changes to natPorts during the loop
                                    // do not affect it.
                                    CopyOnWriteArrayList<Integer> removeList = new CopyOnWriteArrayList<>(ports);

                                    for (Integer port : removeList) {
                                        CustomLog.d(TAG, "Need remove port forward. " + igdIPAddress + ":" + port);
                                        // Uses the gateway's external IP as the remote host; a
                                        // duplicated port is deleted once per entry.
                                        removeNatPortForward(igdIPAddress, port.intValue());
                                    }

                                    // Reached only if no delete threw; an exception skips the
                                    // remaining ports and leaves the list as it was.
                                    initNatPorts();
                                }
                            }
                        }
                    } catch (IOException | UPNPResponseException e) {
                        e.printStackTrace();
                        CustomLog.d(TAG, "$NatHelper : " + e.toString());
                    }

                    CustomLog.d(TAG, hashCode() + ", closeInternal end");
                }

                return true;
            }
        }.executeOnExecutor(new Void[0]);
    }

    /**
     * Get IGD IP Address
     *
     * @return IGD IP
     */
    public String getIgdIPAddress() {
        return igdIPAddress;
    }

    /**
     * Get Nat Ports
     *
     * @return Nat Ports
     */
    public LinkedList<Integer> getNatPorts() {
        // Returns the live list, so callers' changes affect the recorded ports.
        return natPorts;
    }

    /**
     * Nat Port Size
     *
     * @return Nat Port Size
     */
    public int getNatPortsSize() {
        if (natPorts == null) return 0;

        return natPorts.size();
    }

    /**
     * Init Nat Ports
     */
    public void initNatPorts() {
        // The next successful mapping creates a new list.
        natPorts = null;
    }

    /**
     * Is Found IGD
     *
     * @return Found IGD
     */
    public boolean isFoundIGD() {
        return isFoundIGD;
    }

    /**
     * Is Nat Port Forward
     *
     * @return Nat Port Forward
     */
    public boolean isNatPortForward() {
        return natForward;
    }

    /**
     * Remove Nat Port Forward
     *
     * @param remoteHost Remote Host
     * @param extPort External Port
     * @return Whether an IGD was available to ask
     */
    public boolean removeNatPortForward(String remoteHost, int extPort) throws IOException, UPNPResponseException {
        CustomLog.i(TAG, "$NatHelper : removeNatPortForward");

        // Every cached device is asked to delete; the true result means devices were asked, not
        // that any deletion succeeded.
        if (isFoundIGD && internetGatewayDevices != null) {
            for (InternetGatewayDevice internetGatewayDevice : internetGatewayDevices) {
                // An exception here propagates and skips the remaining devices.
                boolean result = internetGatewayDevice.deletePortMapping(remoteHost, extPort, "UDP");

                if (result) {
                    CustomLog.d(TAG, "$NatHelper : Remove Port Mapping Success. " + remoteHost + ":" + extPort);
                } else {
                    CustomLog.d(TAG, "$NatHelper : Remove Port Mapping Failed. " + remoteHost + ":" + extPort);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Wi-fi Connected
     */
    public void wifiConnected() {
        // Shares the instance lock with wifiDisconnected, so a reset cannot interleave with
        // discovery.
        synchronized (NatHelper.this) {
            CustomLog.i(TAG, "$NatHelper : wifiConnected");

            try {
                CustomLog.d(TAG, "$NatHelper : Finding IGD IP.");
                boolean result = findExternalIPAddress();

                if (result) {
                    CustomLog.d(TAG, "$NatHelper : Found IGD IP. " + getIgdIPAddress());
                } else {
                    CustomLog.d(TAG, "$NatHelper : Not Found IGD IP.");
                }
            } catch (NullPointerException | IOException | UPNPResponseException e) {
                e.printStackTrace();
                CustomLog.d(TAG, "$NatHelper : " + e.toString());
            }
        }
    }

    /**
     * Wi-fi Disconnected
     */
    public void wifiDisconnected() {
        synchronized (NatHelper.this) {
            CustomLog.i(TAG, "$NatHelper : wifiDisconnected");

            // After this, no add or remove reaches a gateway until wifiConnected finds one again.
            isFoundIGD = false;
            natForward = false;
            natPorts = null;
            igdIPAddress = null;
            // Clearing the array forces fresh discovery on the next connect.
            internetGatewayDevices = null;
        }
    }

    /**
     * Add Nat Port Forward
     *
     * @param remoteHost Remote Host
     * @param extPort External Port
     * @param internalClient Internal Client
     * @param intPort Internal Port
     * @return Whether an IGD was available to ask
     */
    public boolean addNatPortForward(String remoteHost, int extPort, String internalClient, int intPort) throws IOException, UPNPResponseException {
        CustomLog.i(TAG, "$NatHelper : addNatPortForward");

        // Each cached device gets the same mapping request; the true result only says devices were
        // asked.
        if (isFoundIGD && internetGatewayDevices != null) {

            for (InternetGatewayDevice internetGatewayDevice : internetGatewayDevices) {
                // A lease duration of 0 requests a mapping with no expiry under the UPnP IGD
                // standard.
                boolean result = internetGatewayDevice.addPortMapping("Argo",
                        "UDP", remoteHost, extPort, internalClient, intPort, 0);

                if (result) {
                    if (natPorts != null) {
                        natPorts.add(extPort);
                    } else {
                        natPorts = new LinkedList<>();
                        natPorts.add(extPort);
                    }

                    CustomLog.d(TAG, "$NatHelper : Add Port Mapping Success. "
                            + remoteHost + ":" + extPort + ", "
                            + internalClient + ":" + intPort);
                } else {
                    CustomLog.d(TAG, "$NatHelper : Add Port Mapping Failed. "
                            + remoteHost + ":" + extPort + ", "
                            + internalClient + ":" + intPort);
                }
            }

            return true;
        }

        return false;
    }
}
