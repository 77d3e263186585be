// Stand-in for the travel app's own API (HttpManager's ApiNewService, UpdateService's version check and the file
// addresses the screens build): express, all state in memory, content from data.json and files/ beside this file.
// getPaasToken asks the IM stand-in (IM_URL, default http://127.0.0.1:3000) for a session token of the IM user.
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const express = require('express');
const multer = require('multer');

const DATA = path.join(__dirname, 'data.json');
const FILES = path.join(__dirname, 'files');
const IM_URL = (process.env.IM_URL || 'http://127.0.0.1:3000').replace(/\/$/, '');
const newId = () => crypto.randomBytes(12).toString('hex');

let db, uploads;
function reset() {
  db = { ...JSON.parse(fs.readFileSync(DATA, 'utf8')), volunteers: [], signUps: [], users: {}, alarms: [], nextVolunteerId: 1 };
  uploads = new Map(); // file id -> {buffer, type, name, path}
}
reset();

// ---------- helpers ----------
class Fail extends Error { constructor(code, message) { super(message); this.code = code; } }
const ok = (res, data, extra) => res.json({ success: true, code: 200, errMsg: '', data, ...extra });
const body = req => req.body || {};
const has = v => v != null && String(v) !== '';
const same = (a, b) => String(a) === String(b);
const int = (v, dflt) => { const n = parseInt(v, 10); return Number.isNaN(n) ? dflt : n; };
// a keyword matches an item when one of its text values holds it
const matches = (item, word) => !has(word) || Object.values(item).some(v => typeof v === 'string' && v.toLowerCase().includes(String(word).toLowerCase()));
// sort "2" is the overall order (weight first), "3" the time order (newest first); anything else keeps the data's order
function sorted(list, sort, timeKey) {
  if (same(sort, '2')) return [...list].sort((a, b) => (b.weight || 0) - (a.weight || 0));
  if (same(sort, '3')) return [...list].sort((a, b) => (b[timeKey] || 0) - (a[timeKey] || 0));
  return list;
}
// one page of the list, with the count of all that matched
function paged(res, list, b) {
  const limit = int(b.limit, 10), page = Math.max(int(b.page, 1), 1);
  ok(res, limit > 0 ? list.slice((page - 1) * limit, page * limit) : list, { totalCount: String(list.length) });
}
const post = (route, handler) => app.post('/' + route, (req, res) => handler(body(req), res, req));

// ---------- volunteers ----------
const VOLUNTEER_FIELDS = ['name', 'sex', 'birthdate', 'education', 'mobile', 'companyName', 'familyAddress', 'serviceSpecialty', 'cardNo',
  'cardFrontImage', 'cardReverseImage', 'imageId', 'accountUserId', 'accountUserMobile'];
const REQUIRED = ['name', 'birthdate', 'mobile', 'cardNo', 'cardFrontImage', 'cardReverseImage', 'imageId', 'accountUserId'];
const service = id => db.volunteerServices.find(s => same(s.id, id));
const signUpsOf = (key, id) => db.signUps.filter(s => same(s[key], id));
// a volunteer as the app reads it: its activities counted, their hours added up (as text)
function volunteerView(v) {
  const done = signUpsOf('userId', v.id).map(s => service(s.serviceId)).filter(Boolean);
  return { ...v, count: done.length, hours: String(done.reduce((sum, s) => sum + (s.serviceHour || 0), 0)) };
}
function mustVolunteer(id) {
  const v = db.volunteers.find(x => same(x.id, id));
  if (!v) throw new Fail(4, '用户不存在');
  if (v.status === 1) throw new Fail(5, '用户已注销');
  return v;
}
// sign 1: no place left
function serviceView(s) {
  const count = signUpsOf('serviceId', s.id).length;
  return { ...s, sign: count >= s.peopleLimit ? 1 : 0, count };
}

// ---------- REST ----------
const app = express();
app.use(express.json({ limit: '10mb' }));
const upload = multer({ storage: multer.memoryStorage() }).single('file');

// content lists
post('anonVerify/account/banner/list', (b, res) =>
  paged(res, db.banners.filter(x => (!has(b.position) || same(x.position, b.position)) && (!has(b.type) || same(x.type, b.type))), b));
post('anonVerify/account/resource/list', (b, res) =>
  paged(res, db.resources.filter(x => ['resourceType', 'resourceSecondType', 'resourceThirdType'].every(k => !has(b[k]) || same(x[k], b[k]))
    && matches(x, b.keyword)), b));
// scenic spots (category 1) and hotels (2); selectType is the search word
post('anonVerify/account/article/list', (b, res) =>
  paged(res, db.articles.filter(x => (!has(b.categoryId) || same(x.categoryId, b.categoryId)) && matches(x, b.selectType) && matches(x, b.keyword)), b));
post('anonVerify/account/strategy/list', (b, res) => paged(res, sorted(db.strategies.filter(x => matches(x, b.keyword)), b.sort, 'createDate'), b));
post('anonVerify/account/activity/list', (b, res) => paged(res, sorted(db.activities.filter(x => matches(x, b.keyword)), b.sort, 'activityStartTime'), b));
// themes and local news (type 2 and 1, days as "daygame"), and the route making (days as "dayGame", the group, the budget)
post('anonVerify/account/informations/list', (b, res) => {
  const days = has(b.daygame) ? b.daygame : b.dayGame;
  const people = int(b.adult, 0) + int(b.children, 0);
  paged(res, sorted(db.informations.filter(x => (!has(b.type) || same(x.type, b.type)) && (!has(days) || same(x.dayGame, days))
    && (people === 0 || (x.adult || 0) >= int(b.adult, 0) && (x.children || 0) >= int(b.children, 0))
    && (!has(b.budgetSum) || (x.budgetSum || 0) <= Number(b.budgetSum)) && matches(x, b.keyword)), b.sort, 'createDate'), b);
});
post('anonVerify/account/weather/deatils', (b, res) => {
  const list = db.weather.filter(w => same(w.articleId, b.articleId));
  if (!list.length) throw new Fail(404, '没有该景点的天气');
  ok(res, list);
});

// volunteer service activities and sign-up
post('anonVerify/wlt/mangeVolunteerService/page', (b, res) =>
  paged(res, db.volunteerServices.filter(s => !has(b.state) || same(s.state, b.state)).map(serviceView), b));
post('anonVerify/wlt/mangeVolunteerService/details', (b, res) => {
  const s = service(b.id);
  if (!s) throw new Fail(404, '活动不存在');
  ok(res, serviceView(s));
});
post('anonVerify/wlt/mangeVolunteerService/insertSignUp', (b, res) => {
  const s = service(b.serviceId);
  if (!s) throw new Fail(404, '活动不存在');
  const v = mustVolunteer(b.userId);
  if (v.audit !== 1) throw new Fail(2, '审核中');
  if (db.signUps.some(x => same(x.serviceId, s.id) && same(x.userId, v.id))) throw new Fail(1, '您已报名');
  if (signUpsOf('serviceId', s.id).length >= s.peopleLimit) throw new Fail(3, '人数已满');
  db.signUps.push({ serviceId: s.id, userId: v.id, createDate: Date.now() });
  ok(res, null, { errMsg: '报名成功' });
});
// signed up: success; not signed up: a refusal
post('anonVerify/wlt/mangeVolunteerService/selectSignUp', (b, res) => {
  if (!db.signUps.some(x => same(x.serviceId, b.serviceId) && same(x.userId, b.userId))) throw new Fail(0, '未报名');
  ok(res, true);
});

// volunteers: the application, its audit state, the profile and its activities
post('anonVerify/wlt/mangeVolunteerUser/insert', (b, res) => {
  const missing = REQUIRED.filter(k => !has(b[k]));
  if (missing.length) throw new Fail(400, '申请信息不完整：' + missing.join(','));
  const known = db.volunteers.find(v => same(v.accountUserId, b.accountUserId));
  if (known) throw new Fail(known.audit === 1 ? 409 : 2, known.audit === 1 ? '您已是志愿者' : '审核中');
  const v = { star: 0, weight: 0, delFlag: 0, status: 0, updateBy: null, updateDate: Date.now(), createBy: null, createDate: Date.now() };
  VOLUNTEER_FIELDS.forEach(k => { v[k] = b[k] == null ? null : b[k]; });
  v.sex = int(b.sex, 0);
  Object.assign(v, { id: String(db.nextVolunteerId++), audit: 0 });
  db.volunteers.push(v);
  ok(res, v.id, { errMsg: '申请已提交' });
});
post('anonVerify/wlt/mangeVolunteerUser/userOne', (b, res) => {
  const v = db.volunteers.find(x => same(x.accountUserId, b.accountUserId));
  ok(res, v ? volunteerView(v) : null);
});
post('anonVerify/wlt/mangeVolunteerUser/details', (b, res) => ok(res, volunteerView(mustVolunteer(b.id))));
post('anonVerify/wlt/mangeVolunteerUser/update', (b, res) => {
  const v = mustVolunteer(b.id);
  const empty = Object.keys(b).filter(k => REQUIRED.includes(k) && !has(b[k]));
  if (empty.length) throw new Fail(400, '信息不完整：' + empty.join(','));
  Object.keys(b).filter(k => VOLUNTEER_FIELDS.includes(k) && k !== 'accountUserId').forEach(k => { v[k] = k === 'sex' ? int(b[k], v.sex) : b[k]; });
  v.updateDate = Date.now();
  ok(res, volunteerView(v), { errMsg: '修改成功' });
});
post('anonVerify/wlt/mangeVolunteerUser/userPage', (b, res) => {
  mustVolunteer(b.id);
  const list = signUpsOf('userId', b.id).map(s => service(s.serviceId)).filter(Boolean).map(s => ({ ...s, star: 0 }));
  ok(res, list, { totalCount: String(list.length) });
});

// files and users
app.post('/anonVerify/account/file/upload', upload, (req, res) => {
  if (!req.file) throw new Fail(400, '没有文件');
  const id = newId(), name = path.basename(req.file.originalname || 'file').replace(/[^\w.\-]/g, '_');
  uploads.set(id, { buffer: req.file.buffer, type: req.file.mimetype || 'application/octet-stream', name, path: `/uploads/${id}/${name}` });
  ok(res, id);
});
// an uploaded file by its id, or a shipped one by its name (with or without .png)
function sendById(req, res) {
  const id = String(req.query.fileId || '');
  const up = uploads.get(id);
  if (up) return res.type(up.type).send(up.buffer);
  const name = path.basename(id), file = [name, name + '.png'].map(n => path.join(FILES, n)).find(f => has(name) && fs.existsSync(f));
  if (!file) return res.status(404).json({ success: false, code: 404, errMsg: 'no such file: ' + id });
  res.sendFile(file);
}
app.get('/anonVerify/account/file/url', sendById);
app.get('/anonVerify/account/moble/file/url', sendById);
app.get('/anonVerify/account/file/path', (req, res) => {
  const p = String(req.query.filePath || '');
  const up = [...uploads.values()].find(u => u.path === p);
  if (up) return res.type(up.type).send(up.buffer);
  const file = path.join(FILES, path.basename(p));
  if (!p.startsWith('/files/') || !fs.existsSync(file)) return res.status(404).json({ success: false, code: 404, errMsg: 'no such file: ' + p });
  res.sendFile(file);
});
post('anonVerify/account/user/updateUser', (b, res) => {
  if (!has(b.id)) throw new Fail(4, '用户不存在');
  if (!has(b.userImage)) throw new Fail(400, '没有头像');
  const u = db.users[b.id] = { ...db.users[b.id], id: String(b.id), userImage: b.userImage, updateDate: Date.now() };
  ok(res, u.userImage);
});

// the newest app version, for UpdateService
post('anonVerify/account/appVersions/newDetails', (b, res) => {
  const v = db.appVersion;
  if (!v || (has(b.appType) && !same(v.appType, b.appType))) throw new Fail(404, '没有版本信息');
  ok(res, v);
});

// the IM session token of the user's IM account, from the IM stand-in
post('getPaasToken', async (b, res, req) => {
  if (!has(b.userId)) throw new Fail(400, '缺少用户');
  let reply;
  try {
    reply = await fetch(IM_URL + '/admin/tokens', { method: 'POST', headers: { 'Content-Type': 'application/json' }, body: JSON.stringify({ userId: String(b.userId) }) });
  } catch (e) {
    throw new Fail(503, 'IM 服务不可用');
  }
  const json = await reply.json().catch(() => ({}));
  if (!reply.ok || !json.token) throw new Fail(404, json.message || 'IM 用户不存在');
  ok(res, json.token);
});
// the one-key alarm: kept with its user, place and device
post('oneKeyAlarming', (b, res) => {
  if (!has(b.ids) || !has(b.userId)) throw new Fail(400, '报警信息不完整');
  db.alarms.push({ ids: String(b.ids), userId: String(b.userId), gps: String(b.gps || ''), sdk: String(b.sdk || ''), createDate: Date.now() });
  ok(res, null, { errMsg: '报警成功' });
});

// admin (the back office's work and the tests' setup)
app.post('/admin/reset', (req, res) => { reset(); res.json({ code: 200 }); });
app.get('/admin/state', (req, res) => res.json(db));
// an array is added to the list of that name, an object is merged into the entry of that name (appVersion)
app.post('/admin/data/:name', (req, res) => {
  const target = db[req.params.name], b = req.body;
  if (Array.isArray(target) && Array.isArray(b)) target.push(...b);
  else if (target && typeof target === 'object' && !Array.isArray(target) && b && typeof b === 'object') Object.assign(target, b);
  else throw new Fail(400, 'cannot add to ' + req.params.name);
  res.json({ code: 200 });
});
// approves a volunteer's application (audit 1), found by its account user
app.post('/admin/volunteers/approve', (req, res) => {
  const b = body(req), v = db.volunteers.find(x => same(x.accountUserId, b.accountUserId));
  if (!v) throw new Fail(4, '用户不存在');
  Object.assign(v, { audit: 1, star: int(b.star, v.star) });
  res.json({ code: 200, data: v });
});

// a refusal answers 200 with success false, which the app's converter turns into "code#msg"
app.use((err, req, res, next) => {
  if (err instanceof Fail) return res.json({ success: false, code: err.code, errMsg: err.message });
  res.status(500).json({ success: false, code: 500, errMsg: String(err && err.message) });
});

const server = app.listen(Number(process.env.PORT || 3001), '127.0.0.1',
  () => console.log(`Travel API listening on ${server.address().port}`));
