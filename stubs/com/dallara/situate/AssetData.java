/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate;

/**
 * One asset: a machine that runs an agent, as the agent reports it.
 */
public class AssetData {

    private String id;
    private String name;
    private String host;
    private int port;
    private int securePort;
    private String description;
    private String publicKey;
    private String agentId;
    private String agentVersion;
    private String agentBuild;
    private String agentUpdate;
    private boolean alias;
    private String archTag;
    private String auth;
    private String distro;
    private String sysname;
    private String release;
    private String version;
    private String machine;

    public AssetData() {
    }

    public AssetData(String name, String host, int port, int securePort, String description, String publicKey) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.securePort = securePort;
        this.description = description;
        this.publicKey = publicKey;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public int getSecurePort() { return securePort; }
    public void setSecurePort(int securePort) { this.securePort = securePort; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getPublicKey() { return publicKey; }
    public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
    public String getAgentId() { return agentId; }
    public void setAgentId(String agentId) { this.agentId = agentId; }
    public String getAgentVersion() { return agentVersion; }
    public void setAgentVersion(String agentVersion) { this.agentVersion = agentVersion; }
    public String getAgentBuild() { return agentBuild; }
    public void setAgentBuild(String agentBuild) { this.agentBuild = agentBuild; }
    public String getAgentUpdate() { return agentUpdate; }
    public void setAgentUpdate(String agentUpdate) { this.agentUpdate = agentUpdate; }
    public boolean isAlias() { return alias; }
    public void setAlias(boolean alias) { this.alias = alias; }
    public String getArchTag() { return archTag; }
    public void setArchTag(String archTag) { this.archTag = archTag; }
    public String getAuth() { return auth; }
    public void setAuth(String auth) { this.auth = auth; }
    public String getDistro() { return distro; }
    public void setDistro(String distro) { this.distro = distro; }
    public String getSysname() { return sysname; }
    public void setSysname(String sysname) { this.sysname = sysname; }
    public String getRelease() { return release; }
    public void setRelease(String release) { this.release = release; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getMachine() { return machine; }
    public void setMachine(String machine) { this.machine = machine; }
}
