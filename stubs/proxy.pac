// Stand-in proxy auto-config file, served by DsServers as /proxy.pac: the 3ds.com hosts through a proxy
function FindProxyForURL(url, host) {
    if (dnsDomainIs(host, ".3ds.com")) return "PROXY 127.0.0.1:3128";
    return "DIRECT";
}
