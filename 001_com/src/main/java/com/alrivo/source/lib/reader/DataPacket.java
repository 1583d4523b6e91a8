/*
 * Pairs an arbitrary payload with a name string, exposed as id; both stay replaceable through
 * same-named accessor overloads.
 */
package com.alrivo.source.lib.reader;

public class DataPacket
{
    public DataPacket(Object data, String name)
    {
        this.data = data;
        this.id = name;
    }

    public Object data()
    {
        return this.data;
    }

    public void data(Object data)
    {
        this.data = data;
    }

    public String id()
    {
        return this.id;
    }

    public void id(String id)
    {
        this.id = id;
    }

    private Object data;
    private String id;
}
