// Stand-in for the host platform: the data centre account a sign-in is made for.
package kd.bos.dc.api.model;

public class Account {
}
