package jmms.core;

import jmms.core.model.MetaApi;

import leap.orm.OrmContext;
import leap.web.api.dyna.DynaApi;

/**
 * A running api: the meta model, the orm context of its data source and the leap api which holds its models.
 */
public class Api {

    protected final MetaApi    meta;
    protected final OrmContext ormContext;
    protected final DynaApi    dyna;

    public Api(MetaApi meta, OrmContext ormContext, DynaApi dyna) {
        this.meta = meta;
        this.ormContext = ormContext;
        this.dyna = dyna;
    }

    public MetaApi getMeta() {
        return meta;
    }

    public OrmContext getOrmContext() {
        return ormContext;
    }

    public DynaApi getDyna() {
        return dyna;
    }
}
