// Stand-in proxy auto-config file, served by DsServers as /proxy.pac: the 3ds.com hosts through a proxy
function FindProxyForURL(url, host) {
    if (isPlainHostName(host) || isInNet(host, "10.0.0.0", "255.0.0.0")) return "DIRECT";
    if (shExpMatch(host, "*.3ds.com")) return "PROXY 127.0.0.1:3128; DIRECT";
    return "DIRECT";
}
