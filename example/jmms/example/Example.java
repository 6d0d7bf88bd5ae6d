/*
 * Runs a demo against leap: it opens the annotation proxy package, starts leap and builds an Api
 * from a JSON meta model and a DDL, then parses a script's named sqls. It then drives a DaoModule
 * and its Users EntityModule through insert, create, find, update, queries and delete, printing
 * each result. startApi keeps a fixed order: run the DDL, refresh the db metadata, map and
 * register each entity's table, then set the metadata and mark the dynamic api created. DaoModule
 * takes the bean factory that Ctx finds, the script, the returned Api and the script's sqls.
 */
package jmms.example;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import jmms.core.Api;
import jmms.core.Ctx;
import jmms.core.ScriptModule;
import jmms.core.model.MetaApi;
import jmms.core.model.MetaEntity;
import jmms.core.modules.DaoModule;
import jmms.core.modules.EntityModule;

import leap.core.AppContext;
import leap.core.BeanFactory;
import leap.core.meta.MTypeManager;
import leap.lang.New;
import leap.lang.json.JSON;
import leap.lang.json.JsonName;
import leap.orm.OrmContext;
import leap.orm.mapping.EntityMapping;
import leap.orm.metadata.OrmMTypeFactory;
import leap.web.api.DefaultApi;
import leap.web.api.config.DefaultApiConfig;
import leap.web.api.dyna.DefaultDynaApi;
import leap.web.api.dyna.DynaApi;
import leap.web.api.meta.ApiMetadataBuilder;
import leap.web.api.meta.model.MApiModelBuilder;

/**
 * The example of the README: the host's part (start leap with the H2 data source of conf/beans.xml,
 * create a table, map it and build the api), then the library's part.
 */
public class Example {

    /**
     * Meta model in single-quoted JSON: entity Users, whose id is given as an object while name
     * and age are field definition strings that MetaField can parse, plus a named sql countAdults.
     */
    static final String API = "{'name':'demo', 'basePath':'/api',"
            + " 'entities':{'Users':{'name':'Users', 'fields':{"
            + "   'id':  {'name':'id',   'type':'bigint', 'identity':true},"
            + "   'name':'varchar(50) not null \"The user name\"',"
            + "   'age': 'integer range[0,150]'}}},"
            + " 'sqls':{'countAdults':{'name':'countAdults', 'script':'select count(*) from users where age >= 18'}}}";

    static final String SCRIPT = "//@SQL\n"
            + "/*\n"
            + " * #olderThan\n"
            + " * select * from users where age > :age order by id\n"
            + " */\n";

    public static void main(String[] args) throws Exception {
        // Must run before JSON.decode, which reads the JsonName annotation values of the meta
        // classes.
        openAnnotationProxies();
        // The DDL creates the table that startApi then maps to the Users entity.
        Api api = startApi(JSON.decode(API, MetaApi.class), "create table users (id bigint auto_increment primary key, name varchar(50), age int)");

        ScriptModule script = new ScriptModule("users.js", SCRIPT);
        // Ctx finds the bean factory of the leap app that startApi started, so this must come
        // after it.
        DaoModule dao = new DaoModule(Ctx.getBeanFactory(), script, api, script.getSqls());

        System.out.println("exec insert          : " + dao.exec("insert into users(name, age) values(:name, :age)", New.hashMap("name", "alice", "age", 30)));

        EntityModule users = dao.entity("Users");
        // Passes a LinkedHashMap of its own, which keeps the insertion order, name then age.
        Map<String, Object> bob = new LinkedHashMap<>(New.hashMap("name", "bob", "age", 12));
        Object id = users.create(bob);
        System.out.println("create bob, id       : " + id);
        System.out.println("find                 : " + users.find(id));
        System.out.println("update age to 13     : " + users.update(New.hashMap("age", 13), id));
        System.out.println("queryList            : " + users.queryList());
        // '@' names a predefined sql; with alice at 30 and bob updated to 13, age > 18 leaves only
        // alice among the rows added above.
        System.out.println("@olderThan 18        : " + dao.queryList("@olderThan", New.hashMap("age", 18)));
        // countAdults comes from the api's sqls, not the script; for the rows above it counts only
        // alice (age >= 18), giving 1.
        System.out.println("@countAdults         : " + dao.queryInteger("@countAdults", null));
        System.out.println("delete bob           : " + users.delete(id));
        // After bob's delete only alice is left of the rows added above, so count(*) gives 1.
        System.out.println("scalar count(*)      : " + dao.queryLong("select count(*) from users", null));
    }

    /**
     * leap reads the values of the annotations on properties (such as {@link JsonName}) through the fields
     * of their proxy classes, which Java 9+ keeps in a dynamic module that is not open:
     * opens it, with the help of '--add-opens java.base/java.lang=ALL-UNNAMED'.
     */
    public static void openAnnotationProxies() throws Exception {
        // Takes the runtime class of a JsonName annotation instance, which is a proxy class, from
        // a field that carries that annotation.
        Class<?> proxy = MetaEntity.class.getDeclaredField("xattrs").getAnnotation(JsonName.class).getClass();
        // Calls Class.getModule reflectively to reach the module that holds the proxy class.
        Object module = Class.class.getMethod("getModule").invoke(proxy);
        Method open = module.getClass().getDeclaredMethod("implAddOpensToAllUnnamed", String.class);
        // implAddOpensToAllUnnamed is not public, so setAccessible works only when java.lang is
        // opened to unnamed modules; otherwise it throws.
        open.setAccessible(true);
        // Opens the proxy's package, which is the class name up to its last dot; for example,
        // a.b.C gives a.b.
        open.invoke(module, proxy.getName().substring(0, proxy.getName().lastIndexOf('.')));
    }

    /**
     * The host's part: starts leap, creates the tables, maps them to entities
     * and builds the leap api which holds a model for each entity.
     */
    public static Api startApi(MetaApi meta, String... ddls) {
        // Starts leap standalone; its bean factory supplies the OrmContext and the type factory,
        // and injects the config.
        BeanFactory factory = AppContext.initStandalone().getBeanFactory();
        OrmContext  oc      = factory.getBean(OrmContext.class);

        for(String ddl : ddls) {
            oc.getDao().executeUpdate(ddl);
        }
        // The refresh must follow the DDL so that tryGetTable below sees the new tables.
        oc.getDb().getMetadata().refresh();

        DefaultApiConfig config = new DefaultApiConfig(meta.getName(), meta.getBasePath(), null);
        factory.inject(config);
        ApiMetadataBuilder md = new ApiMetadataBuilder(meta.getBasePath());
        md.setName(meta.getName());
        OrmMTypeFactory types = factory.getBean(OrmMTypeFactory.class);

        meta.getEntities().values().forEach(entity -> {
            // Builds the mapping from the table looked up by the meta entity's name, and gives the
            // mapped entity that same name.
            EntityMapping em = oc.getMappingStrategy()
                    .createEntityMappingByTable(oc, oc.getDb().getMetadata().tryGetTable(entity.getName()))
                    .setEntityName(entity.getName()).build();
            // Registers the mapping in the orm metadata before its model type is built from it.
            oc.getMetadataManager().createEntity(oc, em);
            md.addModel(new MApiModelBuilder(types.getMType(factory.getBean(MTypeManager.class).factory().create(), oc, em)));
        });

        // The empty lambda does nothing with the api it receives; the DefaultApi only carries the
        // injected config.
        DynaApi dyna = new DefaultDynaApi(new DefaultApi(a -> {}, config, false));
        dyna.setMetadata(md.build());
        // Marked created only after the metadata has been set.
        dyna.markCreated();
        return new Api(meta, oc, dyna);
    }
}
